/*
 * Builds the JSON object for one deletion entry: name and container are stored as values, and type
 * and apitype as integers.
 */
package com.zenvitor.language.android.help_classes.files;

import com.zenvitor.android.common.json.JsonWrapper;

class DeleteEntry extends JsonWrapper {
    void setName(String text){
        putValue("name", text);
    }
    void setContainer(String container){
        putValue("container", container);
    }
    void setType(int type){
        putInt("type", type);
    }
    void setApiType(int apiType){
        putInt("apitype", apiType);
    }
}

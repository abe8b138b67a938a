package com.zenvitor.language.android.help_classes.files;

import com.zenvitor.android.common.json.JsonWrapper;

/**
 * One JSON object per deleted file, with keys name, container, type and apitype.
 */
class DeleteEntry extends JsonWrapper {
    void setSelectedText(String text){
        put2("name", text);
    }
    void setContainer(String container){
        put2("container", container);
    }
    void setType(int type){
        putInt("type", type);
    }
    void setApiType(int apiType){
        putInt("apitype", apiType);
    }
}

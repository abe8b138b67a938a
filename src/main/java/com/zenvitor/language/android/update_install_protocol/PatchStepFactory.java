/*
 * Maps protocol versions 3 and 4 to their patch steps; any other version gives null, which the
 * runner skips.
 */
package com.zenvitor.language.android.update_install_protocol;

class PatchStepFactory {
    PatchStep create(int version){
        switch(version){
            case 3:{
                return new DatabaseMigrationStep();
            }
            case 4:{
                return new DatabaseFileMoveStep();
            }
        }
        return null;
    }
}

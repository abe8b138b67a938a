/*
 * Maps purpose ids to display strings and icons. Ids 1, 2, 4 and 8 are single bits that hasPurpose
 * tests within a combined flags value, while 0 stands for anything.
 */
package com.zenvitor.language.android.help_classes;

import com.zenvitor.language.android.R;

import java.util.ArrayList;
import java.util.List;

public class PurposeHelper {


    /**
     * Order in which the purposes are listed; the list is public and mutable, and each entry has a
     * case in both lookups below.
     */
    public static List<Integer> purposeIds;

    static {
        purposeIds = new ArrayList<>();
        purposeIds.add(0);
        purposeIds.add(1);
        purposeIds.add(2);
        purposeIds.add(4);
        purposeIds.add(8);
    }

    public static String getPurposeName(int id) {
        switch(id)
        {
            case 0:
                return ProgramAccess.getString(R.string.anything_and_everything);
            case 1:
                return ProgramAccess.getString(R.string.language_exchange);
            case 2:
                return ProgramAccess.getString(R.string.making_new_friends);
            case 4:
                return ProgramAccess.getString(R.string.travel_related);
            case 8:
                return ProgramAccess.getString(R.string.dating);

            default:
                // Ids outside the list give null here and -1 from getPurposeIcon, so callers must
                // check the result before using it.
                return null;

        }
    }


    public static int getPurposeIcon(int id) {
        switch(id)
        {
            case 0:
                return R.drawable.ic_settings_purpose_all;
            case 1:
                return R.drawable.ic_settings_purpose_translate;
            case 2:
                return R.drawable.ic_settings_purpose_friend;
            case 4:
                return R.drawable.ic_settings_purpose_travel;
            case 8:
                return R.drawable.ic_settings_purpose_dating;

            default:
                return -1;

        }
    }





    public static boolean hasPurpose(int flags, int purpose)
    {
        // All bits of purpose must be present: flags 6 (2|4) matches 2 and 4 but not 1, and
        // purpose 0 matches any flags.
        return (flags & purpose) == purpose;
    }
}

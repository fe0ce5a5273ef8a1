/*
 * Maps user data read by Gson: item lists, a coin balance and reward amounts. Each LockedItems
 * entry splits its itemId on underscores into module, folder and optional subfolder parts.
 * isMainItemLocked uses those parts to pick out an item group's first entry.
 */
package com.prirara.funracecaractivitygames.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class UserModel {

    @SerializedName("lockedItems")
    List<LockedItems> lockedItems;

    @SerializedName("unlockedItems")
    List<LockedItems> unlockedItems;

    @SerializedName("coins")
    Double coins;

    @SerializedName("rewards")
    Rewards rewards;

    public List<LockedItems> getLockedItems() {
        return lockedItems;
    }

    public void setLockedItems(List<LockedItems> lockedItems) {
        this.lockedItems = lockedItems;
    }

    public class LockedItems {
        @SerializedName("cost")
        Double cost;
        @SerializedName("groupId")
        String groupId;
        @SerializedName("itemId")
        String itemId;
        /**
         * These three fields are overwritten by their getters on every call, so they only hold the
         * last value a getter derived.
         */
        private String moduleId;
        private String folderNum;
        private String subFolderNum;


        public Double getCost() {
            return cost;
        }

        public String getFolderNum() {
            // itemId must contain at least one underscore, or index 1 is out of range; for "3_1_2"
            // this returns "1".
            String[] moduleFolderIds = itemId.split("_");
            folderNum = moduleFolderIds[1];
            return folderNum;
        }

        public String getGroupId() {
            return groupId;
        }

        public String getItemId() {
            return itemId;
        }

        public String getModuleId() {
            String[] moduleFolderIds = itemId.split("_");
            moduleId = moduleFolderIds[0];
            return moduleId;

        }

        public String getSubFolderNum() {
            // A third part exists only with two or more underscores: "3_1_2" gives "2", while
            // "3_1" gives null.
            String[] moduleFolderIds = itemId.split("_");
            if (moduleFolderIds.length > 2)
                subFolderNum = moduleFolderIds[2];
            else
                subFolderNum = null;
            return subFolderNum;
        }

        public boolean isMainItemLocked() {
            // True only for folder "1" with no subfolder or subfolder "1": "3_1" and "3_1_1" are
            // true, "3_1_2" and "3_2" are false.
            return (getSubFolderNum() == null || getSubFolderNum().equals("1")) && getFolderNum().equals("1");
        }
    }

    public class Rewards {
        @SerializedName("dailyLaunch")
        Double dailyLaunch;

        @SerializedName("firstLaunch")
        Double firstLaunch;

        @SerializedName("shareCoin")
        Double shareCoin;
    }
}

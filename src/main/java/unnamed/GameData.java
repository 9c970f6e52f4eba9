package unnamed;

import java.util.Hashtable;

/**
 * Utility class for weapon and repair lookups and property table access.
 */
public final class GameData {
    
    /**
     * Finds and returns the name of the weapon with the given ID number.
     * @param weaponId ID number of the weapon name to be returned.
     * @return the name of the requested weapon.
     */
    public static String weaponName(int weaponId) {
        switch (weaponId) {
            case 0:
                return "unarmed";
            case 1:
                return "fusion cutter";
            case 2:
                return "HV bolt gun";
            case 3:
                return "TPAW-3";
            case 4:
                return "plasma needle";
            case 5:
                return "electrostat cannon";
            case 6:
                return "rollercoil gun";
            case 7:
                return "shields";
            default:
                return "";
        }
    }

    /**
     * Finds and returns the price of the weapon with the given ID number.
     * @param weaponId ID number of the weapon.
     * @return the price of the requested weapon.
     */
    public static int weaponPrice(int weaponId) {
        switch (weaponId) {
            case 1:
                return 1;
            case 2:
                return 30;
            case 3:
                return 100;
            case 4:
                return 150;
            case 5:
                return 350;
            case 6:
                return 400;
            case 7:
                return 100;
            default:
                return 0;
        }
    }

    /**
     * Finds and returns the name of the upgrade with the given ID number.
     * @param upgradeId ID number of the upgrade name to be returned.
     * @return the name of the requested upgrade.
     */
    public static String upgradeName(int upgradeId) {
        switch (upgradeId) {
            case 0:
                return "Repair health";
            case 1:
                return "Repair shields";
            default:
                return "";
        }
    }

    /**
     * Finds and returns the upgrade tier of the upgrade with the given ID number.
     * @param upgradeId ID number of the upgrade.
     * @return upgrade tier of the requested upgrade.
     */
    public static int upgradeTier(int upgradeId) {
        switch (upgradeId) {
            case 0:
                return 1;
            case 1:
                return 2;
            default:
                return 0;
        }
    }
    
    /**
     * Utility function to fetch strings from Hashtables.
     * @param key String id key of the item to be returned.
     * @param table Hashtable containing lookup values to be checked.
     * @return String of the value associated with this key id, or the key itself if there is none.
     */
    public static String lookupString(String key, Hashtable table) {
        String value = (String)table.get(key.toLowerCase());
        return ((value != null) ? value : key);
    }
    
    /**
     * Utility function to fetch integers from Hashtables.
     * @param key String id key of the item to be returned.
     * @param table Hashtable containing lookup values to be checked.
     * @return integer of the value associated with this key id, or 0 if there is none.
     */
    public static int lookupInt(String key, Hashtable table) {
        String value = (String)table.get(key.toLowerCase());
        return ((value != null) ? Integer.parseInt(value) : 0);
    }
}

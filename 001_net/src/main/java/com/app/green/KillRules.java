/*
 * Maps a trigger state to the kill rule that GreenEngine passes to killByRule; rule 0, from
 * unknown states, makes killByRule start nothing.
 */
package com.app.green;

public class KillRules {

    /**
     * States 0, 3 and 4 map to 1, 2 to 2, 1 to 4, anything else to 0.
     */
    public static int toRule(int state) {
        int ret = 0;

        switch (state) {
            case 0:
            case 3:
            case 4:
                ret = 1;
                break;
            case 2:
                ret = 2;
                break;
            case 1:
                ret = 4;
                break;
        }
        return ret;
    }
}

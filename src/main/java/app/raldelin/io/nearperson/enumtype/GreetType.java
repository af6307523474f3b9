/*
 * Labels each greeting content item as received or sent, and gives the string stored for it.
 */
package app.raldelin.io.nearperson.enumtype;

public enum GreetType {
    RECEIVER, SEND;

    /**
     * Returns the constant's name; a null argument throws from the switch.
     */
    public static String getStringByEnum(GreetType greetType) {
        String str = "";
        switch (greetType) {
            case RECEIVER:
                str = "RECEIVER";
                break;

            case SEND:
                str = "SEND";
                break;

            default:
                break;
        }

        return str;
    }
}

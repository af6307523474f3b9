/*
 * Names the contact operations and maps three of them to and from lowercase text codes: ADD, EDIT
 * and DEL become add, edit and del, and back.
 */
package app.raldelin.io.ui.ipphone.enumtype;

/**
 * 联系操作
 */
public enum ContactType {
      ADD, EDIT, DEL, NONE ;


    // 枚举类型转字符串.方法一
    public  static  String getTextByType(ContactType type) {
        // NONE has no case, so it returns null; a null argument throws NullPointerException at the
        // switch.
        String text = null;
        switch (type) {
            case ADD:
                text = "add";
                break;
            case EDIT:
                text = "edit";
                break;
            case DEL:
                text = "del";
                break;
        }
        return text;
    }

    // 字符串转枚举类型.方法一
    public static  ContactType getEnumByString(String type) {
        // Matching is exact and case sensitive, so Add or none return null, and a null string
        // throws NullPointerException.
        ContactType contactType = null;
        switch (type) {
            case "add":
                contactType = ContactType.ADD;
                break;
            case "edit":
                contactType = ContactType.EDIT;
                break;
            case "del":
                contactType = ContactType.DEL;
                break;
        }
        return contactType;
    }
}

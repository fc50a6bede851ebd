/* Stand-in for JSR-75's Contact (see PIM): the field ids ContactsReader reads. */
package javax.microedition.pim;

public interface Contact extends PIMItem {
    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;
}

/* Stand-in for JSR-75's PIMItem (see PIM): the two field readers ContactsReader calls. */
package javax.microedition.pim;

public interface PIMItem {
    String[] getStringArray(int field, int index);

    String getString(int field, int index);
}

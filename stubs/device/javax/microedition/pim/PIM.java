/*
 * Stand-in for the phone's address book (JSR-75 PIM), which MicroEmulator does not provide.
 * Only the members ContactsReader calls. One contact list, read from the text file named by the
 * system property "twogo.contacts": a line per contact, "name words|phone number"; '#' starts a comment.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Vector;

public abstract class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static PIM instance;

    public static PIM getInstance() {
        if (instance == null) {
            instance = new PIM() {};
        }
        return instance;
    }

    public String[] listPIMLists(int type) {
        return new String[] {"Kontak"};
    }

    public PIMList openPIMList(int type, int mode, String name) throws PIMException {
        String path = System.getProperty("twogo.contacts");
        if (path == null) {
            throw new PIMException("no address book");
        }
        final Vector contacts = new Vector();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            for (String line; (line = in.readLine()) != null; ) {
                int bar = line.indexOf('|');
                if (!line.startsWith("#") && bar > 0) {
                    contacts.addElement(new StoredContact(line.substring(0, bar).trim(), line.substring(bar + 1).trim()));
                }
            }
            in.close();
        } catch (java.io.IOException e) {
            throw new PIMException(e.getMessage());
        }
        return new PIMList() {
            public java.util.Enumeration items() {
                return contacts.elements();
            }

            /** The file was read and closed at open, so there is nothing left to release. */
            public void close() {
            }
        };
    }

    /** One address-book entry: NAME gives the name's words, FORMATTED_NAME the whole name, TEL the number. */
    private static class StoredContact implements Contact {
        private final String name;
        private final String number;

        StoredContact(String name, String number) {
            this.name = name;
            this.number = number;
        }

        public String[] getStringArray(int field, int index) {
            if (field != NAME) {
                throw new IllegalArgumentException("not an array field");
            }
            return name.split(" +");
        }

        public String getString(int field, int index) {
            if (field == TEL) {
                return number;
            }
            if (field == FORMATTED_NAME) {
                return name;
            }
            throw new IllegalArgumentException("not a string field");
        }
    }
}

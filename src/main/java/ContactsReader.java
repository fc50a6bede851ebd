/*
 * Reads every contact list on the device once through the PIM API and caches each contact's name
 * and first phone number in two Vectors whose indices match. The lookup methods return 0 or null
 * until a load has run.
 */
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

public class ContactsReader
{
    private static Vector names;
    private static Vector numbers;

    public static boolean loadContacts()
    {
        // Later calls reuse the cache and do not read the lists again.
        if (names != null) {
            return true;
        }

        try {
            String[] listNames = null;

            try {
                listNames = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
            } catch (SecurityException se) {
                // Without permission, names stays null, so a later call tries again.
                return false;
            }

            // The Vectors exist from here on, so an error in a later list still ends in true and
            // the partial cache is kept.
            names = new Vector();
            numbers = new Vector();

            for (int list = 0; list < listNames.length; list++) {
                PIMList pimList = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, listNames[list]);
                Enumeration e = pimList.items();
                while (e.hasMoreElements()) {
                    try {
                        PIMItem c = (PIMItem) e.nextElement();

                        String name = "";
                        String[] nameTokens = null;

                        // Fall back from the structured name to the formatted name
                        try {
                            nameTokens = c.getStringArray(Contact.NAME, 0);
                        } catch (Throwable t) {
                            try {
                                nameTokens = new String[1];
                                nameTokens[0] = c.getString(Contact.NAME, 0);
                            } catch (Throwable e2) {
                                try {
                                    nameTokens = c.getStringArray(Contact.FORMATTED_NAME, 0);
                                } catch (Throwable e3) {
                                    nameTokens = new String[1];
                                    nameTokens[0] = c.getString(Contact.FORMATTED_NAME, 0);
                                }
                            }
                        }

                        // Null, empty and "null" tokens are skipped, and each kept token is
                        // followed by a space: {"Ann", null, "Lee"} gives "Ann Lee ".
                        for (int i = 0; i < nameTokens.length; i++) {
                            if ((nameTokens[i] != null) && (!nameTokens[i].equals("null"))
                                    && (!nameTokens[i].equals(""))) {
                                name += (nameTokens[i] + " ");
                            }
                        }

                        // Read before either Vector changes, so a contact whose TEL value cannot
                        // be read is skipped whole and the indices stay aligned.
                        String number = c.getString(Contact.TEL, 0);

                        names.addElement(name);
                        numbers.addElement(number);
                    } catch (Throwable t) {
                        // Skip contacts that cannot be read
                    }
                }
                pimList.close();
            }

            return true;
        } catch (Throwable t) {
            return true;
        }
    }

    public static int size()
    {
        if (names == null) {
            return 0;
        }

        return names.size();
    }

    public static String getName(int i)
    {
        if (names == null) {
            return null;
        }

        return (String) names.elementAt(i);
    }

    public static String getNumberByName(String name)
    {
        if (names == null) {
            return null;
        }

        for (int i = 0; i < names.size(); i++) {
            // The name must match exactly, trailing space included; when two entries have the same
            // name, the first one wins.
            if (getName(i).equals(name)) {
                return (String) numbers.elementAt(i);
            }
        }

        return null;
    }
}

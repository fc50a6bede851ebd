/* Stand-in for JSR-75's PIMList (see PIM): only items() and close(). */
package javax.microedition.pim;

public interface PIMList {
    java.util.Enumeration items() throws PIMException;

    void close() throws PIMException;
}

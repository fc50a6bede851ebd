/**
 * Builds messages by interleaving fixed template pieces with values. argOrders can reorder the
 * values for each template; all of them are null here. For example, format(0, {"Ana"}) gives "" +
 * "Ana", then the remaining pieces: "Ana Ayena atos .".
 */
public final class MessageTemplates {
    public static final String spareText = null;
    public static final String extraText = null;
    private static short[][] argOrders = new short[][] {
        null, null, null
    };
    public static final String reserveText = null;
    public static final String blankText = null;
    private static String[][] templates;

    static {
        templates = new String[][] {
            new String[] {
                "", " Ayena atos ", "."
            }, new String[] {
                "", " Ti ", " Anjeun hoyong nambihken anjeuna kana daftar babaturan anjeun"
            }, new String[] {
                "Pindah ", " Ti ", ""
            }
        };
    }

    public static final String format(int n, String[] values) {
        short[] order = argOrders[n];
        if (order != null) {
            String[] ordered = new String[order.length];
            for (int i = 0; i < ordered.length; i++) {
                // Slot i takes the input value at index order[i].
                ordered[i] = values[order[i]];
            }
            values = ordered;
        }
        String[] template = templates[n];
        StringBuffer sb = new StringBuffer();
        // Each value follows its template piece; more values than pieces throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < values.length; i++) {
            sb.append(template[i]).append(values[i]);
        }
        for (int i = values.length; i < template.length; i++) {
            sb.append(template[i]);
        }
        return sb.toString();
    }
}

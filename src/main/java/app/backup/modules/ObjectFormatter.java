package app.backup.modules;

public abstract class ObjectFormatter {
    /**
     * Pairs the i-th ';'-separated name with values[i], so "a;b" with {1, 2} gives "Foo[a=1,
     * b=2]". values needs at least as many entries as there are names.
     */
    public static String format(Object[] values, Class type, String names) {
        // An empty names gives no names and the output "Foo[]".
        String[] split = (names.length() == 0 ? new String[0] : names.split(";"));
        StringBuilder sb = new StringBuilder();
        sb.append(type.getSimpleName());
        sb.append("[");
        int i = 0;
        while (i < split.length) {
            sb.append(split[i]);
            sb.append("=");
            sb.append(values[i]);
            if (i != split.length - 1) {
                sb.append(", ");
            }
            i++;
        }
        sb.append("]");
        return sb.toString();
    }
}

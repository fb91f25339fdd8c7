package app.backup.modules;

public abstract class ObjectFormatter {
    /**
     * Pairs the i-th ';'-separated name with objArr[i], so "a;b" with {1, 2} gives "Foo[a=1,
     * b=2]". objArr needs at least as many entries as there are names.
     */
    public static String format(Object[] objArr, Class cls, String str) {
        // An empty str gives no names and the output "Foo[]".
        String[] split = (str.length() == 0 ? new String[0] : str.split(";"));
        StringBuilder sb = new StringBuilder();
        sb.append(cls.getSimpleName());
        sb.append("[");
        int i = 0;
        while (i < split.length) {
            sb.append(split[i]);
            sb.append("=");
            sb.append(objArr[i]);
            if (i != split.length - 1) {
                sb.append(", ");
            }
            i++;
        }
        sb.append("]");
        return sb.toString();
    }
}

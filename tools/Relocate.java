import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Rewrites the class references of a jar by package prefix, as a build step.
 * Usage: java -cp asm.jar:asm-commons.jar tools/Relocate.java IN.jar OUT.jar from/prefix/=to/prefix/ ...
 * Used to un-shade the Kotlin Android Extensions plugin for kotlin-maven-plugin's plain compiler.
 */
public class Relocate {

    public static void main(String[] args) throws Exception {
        Map<String, String> rules = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            String[] rule = args[i].split("=", 2);
            rules.put(rule[0], rule[1]);
        }
        Remapper remapper = new Remapper() {
            @Override
            public String map(String name) {
                for (Map.Entry<String, String> rule : rules.entrySet()) {
                    if (name.startsWith(rule.getKey())) {
                        return rule.getValue() + name.substring(rule.getKey().length());
                    }
                }
                return name;
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                byte[] data = readAll(in);
                String name = entry.getName();
                if (name.endsWith(".class")) {
                    ClassReader reader = new ClassReader(data);
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                    name = remapper.map(name.substring(0, name.length() - 6)) + ".class";
                } else if (name.startsWith("META-INF/services/")) {
                    String text = new String(data, "UTF-8");
                    for (Map.Entry<String, String> rule : rules.entrySet()) {
                        text = text.replace(rule.getKey().replace('/', '.'), rule.getValue().replace('/', '.'));
                    }
                    data = text.getBytes("UTF-8");
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}

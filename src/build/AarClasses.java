import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build helper for AAR dependencies, run by the JDK's single-file source launcher (no compile step):
 *
 *   java src/build/AarClasses.java DIR AAR_LIST [DIR AAR_LIST ...]
 *
 * AAR_LIST is a path-separator list of .aar files (as written by dependency:build-classpath).
 * The .class files of each AAR's classes.jar and libs/*.jar go to DIR (META-INF skipped), so they
 * are on the javac / surefire class path. Maven itself puts no .aar on a class path.
 */
public class AarClasses {
	public static void main(String[] args) throws IOException {
		for (int i = 0; i + 1 < args.length; i += 2) {
			Path dest = Paths.get(args[i]);
			for (String aar : args[i + 1].split(File.pathSeparator)) {
				if (aar.isBlank()) continue;
				try (ZipFile zip = new ZipFile(aar)) {
					for (ZipEntry e : java.util.Collections.list(zip.entries())) {
						String n = e.getName();
						if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar")))
							extractJar(zip.getInputStream(e), dest);
					}
				}
			}
		}
	}

	private static void extractJar(InputStream in, Path dest) throws IOException {
		try (ZipInputStream jar = new ZipInputStream(in)) {
			for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
				if (e.isDirectory() || e.getName().startsWith("META-INF/")) continue;
				Path out = dest.resolve(e.getName()).normalize();
				if (!out.startsWith(dest.normalize())) throw new IOException("bad entry " + e.getName());
				Files.createDirectories(out.getParent());
				Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
			}
		}
	}
}

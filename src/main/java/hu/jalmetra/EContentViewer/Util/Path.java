package hu.jalmetra.EContentViewer.Util;

import java.io.File;

/**
 * File path helper.
 */
public class Path {

	/** Joins base and rel with exactly one separator between them, e.g. ("/a/", "/b") gives "/a/b". */
	public static String combine(String base, String rel) {
		if (base == null || base.length() == 0) return rel;
		if (rel == null || rel.length() == 0) return base;
		boolean baseSep = base.endsWith("/") || base.endsWith(File.separator);
		boolean relSep = rel.startsWith("/") || rel.startsWith(File.separator);
		if (baseSep && relSep) return base + rel.substring(1);
		if (baseSep || relSep) return base + rel;
		return base + File.separator + rel;
	}
}

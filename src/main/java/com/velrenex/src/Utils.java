package com.velrenex.src;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {
	//
	// Get the names of the files (not folders) in a folder.
	//
	public static List<String> GetFiles(String Path) {
		List<String> files = new ArrayList<String>();
		File[] list = new File(Path).listFiles();

		// listFiles gives null when the path is not a readable folder, so the result is then an
		// empty list.
		if (list != null) {
			for (File f : list) {
				if (f.isFile()) {
					files.add(f.getName());
				}
			}
		}

		return files;
	}
}

/*
 * Keeps a map of service names to hash strings in a properties file at rest/rest.service under the
 * system temp directory. Both methods synchronize on the one shared instance. A write therefore
 * reads the whole file, adds or replaces one entry and rewrites the file with no other call on
 * this instance interleaving.
 */
package com.melratro.framework.rest.loaddef;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.json.simple.parser.ParseException;

public class ListService {

	private static Logger logger = Logger.getLogger(ListService.class.getName());

	private static ListService instance = null;

	private ListService() {

	}

	public static synchronized ListService getInstance() throws Exception {
		if (instance == null) {
			instance = new ListService();
		}
		return instance;
	}

	public synchronized Map<String, String> readList() throws FileNotFoundException, IOException {
		Map<String, String> listService = new HashMap<String, String>();
		File fileListService = new File(System.getProperty("java.io.tmpdir") + "/rest/rest.service");
		Properties properties = new Properties();
		// A missing file yields an empty map rather than an error.
		if (fileListService.exists()) {
			try (FileInputStream in = new FileInputStream(fileListService)) {
				properties.load(in);
			}
		}
		for (String serviceName : properties.stringPropertyNames()) {
			listService.put(serviceName, properties.get(serviceName).toString());
		}
		return listService;
	}

	public synchronized void writeToList(String serviceName, String serviceHash) throws FileNotFoundException, IOException, ParseException {
		File fileListService = new File(System.getProperty("java.io.tmpdir") + "/rest/rest.service");
		// The whole file is rewritten each time, so the existing entries are loaded first; writing
		// the same name again replaces its hash.
		Map<String, String> listService = readList();
		if (listService == null) {
			listService = new HashMap<String, String>();
		}
		listService.put(serviceName, serviceHash);
		Properties properties = new Properties();
		properties.putAll(listService);
		// The rest directory is not created here, so it must already exist for the output stream
		// to open.
		try (FileOutputStream out = new FileOutputStream(fileListService)) {
			properties.store(out, null);
		}
	}
}

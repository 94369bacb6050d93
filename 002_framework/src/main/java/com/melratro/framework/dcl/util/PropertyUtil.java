/*
 * Loads the framework properties file from the directory named by the system property
 * melratro.framework.properties.dir into one shared instance, built when the class loads, and
 * fails if the file is missing or empty. A single daemon thread reruns the same load 10 seconds
 * after each run ends. The stored modification time decides whether the file is read again, and in
 * production mode a change is only logged while the current set is kept. Each load goes through
 * placeholder resolution, which returns a new Properties with ${key} references replaced by other
 * values of the same file. Getters read the volatile current set and trim the values they return.
 */
package com.melratro.framework.dcl.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Classe que observa alteracoes de um arquivo de propriedades, e atualiza o objeto de properties. A troca do objeto de properties ocorre a cada 10s.
 * 
 */
public class PropertyUtil {

    private static transient Logger log = Logger.getLogger(PropertyUtil.class);

    public static final int MELRATRO_PROPERTIES_FILE_TYPE = 1;

    public static final String MELRATRO_PROPERTIES_FILE_NAME = "melratro_framework.properties";

    public static final String MELRATRO_PROPERTIES_DIR = "melratro.framework.properties.dir";

    private static final String RUNTIME_MODE = "runtime.mode";

    public static final String RUNTIME_PRODUCTION_MODE = "production";

    private static PropertyUtil instance = null;

    /**
     * Non-greedy, so in "${a}-${b}" it matches ${a} and ${b} separately instead of one span from
     * the first ${ to the last }.
     */
    private static Pattern placeHolderPattern = Pattern.compile("\\$\\{.*?\\}");

    static {
        // Built during class initialization. A missing or empty file makes the constructor throw,
        // so loading the class fails with that exception wrapped by the JVM.
        PropertyUtil.instance = new PropertyUtil();
    }

    /**
     * Replaced as a whole by the reload thread; volatile so reader threads see the new reference
     * without locking.
     */
    private volatile Properties propsFrame;
    private Properties initialContextProperties;
    @SuppressWarnings("unused")
    private Properties propsDIConfig;

    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1, r -> {
        // A daemon, so the reload never keeps a program from ending once its own work is done.
        Thread t = new Thread(r, "melratro-properties-reload");
        t.setDaemon(true);
        return t;
    });

    /**
     * The file's modification time as last recorded, where -1 means nothing has been loaded yet
     * and selects the first-load branch. This one value serves every fileName passed to the
     * helpers below.
     */
    private long lastModifiedFrwk;

    private PropertyUtil() {
        lastModifiedFrwk = -1;
        init();
        ReadProp p = new ReadProp();
        // The first run starts at once and each later one starts 10 seconds after the previous
        // finishes. init has already recorded the timestamp, so that first run normally finds the
        // file unchanged.
        this.executor.scheduleWithFixedDelay(p, 0, 10, TimeUnit.SECONDS);
    }

    public static PropertyUtil getInstance() {
        return PropertyUtil.instance;
    }

    private void init() {
        this.propsFrame = this.initUpdateProperties(MELRATRO_PROPERTIES_FILE_NAME);
        // A failed read leaves an empty set. For example, an unset -D directory property gives the
        // path "null/melratro_framework.properties".
        if (this.propsFrame == null || this.propsFrame.isEmpty()) {
            throw new RuntimeException("melratro_framework.properties nao pode ser encontrado ou esta vazio.");
        }
    }

    /**
     * Necessita da system property "-D" configurada para o diretorio onde fica o arquivo de propriedades
     */
    private Properties initUpdateProperties(String fileName) {
        // Starts empty. If reading throws, the catch only logs, and whatever p holds goes on to
        // placeholder processing and is returned.
        Properties p = new Properties();
        String dir = getFrwkConfDir();
        File f = new File(dir + "/" + fileName);
        try {
            // The lookup ignores fileName and returns the single shared timestamp.
            long lastModified = getLastModifiedFile(fileName);
            if (lastModified == -1) {

                log.info("Carregando properties do arquivo: " + fileName);
                try (FileInputStream in = new FileInputStream(f)) {
                    p.load(in);
                }
                // Recorded only after load returns without throwing, so later runs compare against
                // the time of a completed read.
                updateLastModifiedFile(f.lastModified(), fileName);
            } else {
                // Any difference, older or newer, counts as a change. File.lastModified returns 0
                // for a missing file, which also differs from a stored time.
                if (f.lastModified() != lastModified) {
                    // The mode comes from runtime.mode in the set already in memory, not from the
                    // changed file.
                    if (!isProductionMode()) {
                        log.info("atualiziando objeto de properties do arquivo: " + fileName);
                        try (FileInputStream in = new FileInputStream(f)) {
                            p.load(in);
                        }
                        log.info(fileName + " lido via system property -D" + MELRATRO_PROPERTIES_DIR + ": " + dir);
                    } else {
                        // In production the current in-memory set is kept, so edits to the file
                        // are not applied.
                        p = loadProperties(fileName);
                    }
                    // Stored in both branches, so in production the change is logged once rather
                    // than on every run.
                    updateLastModifiedFile(f.lastModified(), fileName);
                } else {
                    // File unchanged: the current set is reused and only passed through
                    // placeholder resolution again.
                    p = loadProperties(fileName);
                }
            }
        } catch (Exception e) {
            log.info(fileName + " nao pode ser lido via system property -D" + MELRATRO_PROPERTIES_DIR + ": " + dir);
        }
        // Also runs on the first load, so the set published by init already has its references
        // resolved.
        p = processPlaceHolders(p);
        return p;
    }

    /**
     * Reads the current set through loadProperties. The comparison ignores case, so "PRODUCTION"
     * also counts.
     */
    private boolean isProductionMode() {
        boolean result = false;
        Properties p = loadProperties(MELRATRO_PROPERTIES_FILE_NAME);
        if (p.getProperty(RUNTIME_MODE) != null) {
            if (p.getProperty(RUNTIME_MODE).equalsIgnoreCase(RUNTIME_PRODUCTION_MODE)) {
                log.info("Ambientes de produ\ufffd\ufffdo n\ufffdo possuem hotdeploy de configura\ufffd\ufffdes, ignorando atualiza\ufffd\ufffdo!!!");
                result = true;
            }
        }
        return result;
    }

    public String getFrwkConfDir() {
        return System.getProperty(MELRATRO_PROPERTIES_DIR);
    }

    private void updateLastModifiedFile(long lastModified, String fileName) {
        this.lastModifiedFrwk = lastModified;
    }

    private long getLastModifiedFile(String fileName) {
        return this.lastModifiedFrwk;
    }

    public Properties getProperties() {
        return this.getProperties(MELRATRO_PROPERTIES_FILE_TYPE);
    }

    /**
     * Returns the current set itself, whatever fileType is given. A reload replaces the field, so
     * a caller holding this reference keeps seeing the older set.
     */
    public Properties getProperties(int fileType) {
        return this.propsFrame;
    }

    public String getProperty(String propertyName) {
        return this.getProperty(propertyName, MELRATRO_PROPERTIES_FILE_TYPE);
    }

    /**
     * A missing key or a null propsFrame yields null. A value that is found is trimmed.
     */
    public String getProperty(String propertyName, int fileType) {
        String result = null;

        if (this.propsFrame != null) {
            result = this.propsFrame.getProperty(propertyName);
            if (this.propsDIConfig != null && result == null) {
                result = this.propsDIConfig.getProperty(propertyName);
            }
        }

        if (result != null) {
            result = result.trim();
        }

        return (result);
    }

    public String getProperty(String propertyName, String defaultValue) {
        return this.getProperty(propertyName, MELRATRO_PROPERTIES_FILE_TYPE, defaultValue);
    }

    /**
     * Metodo para retornar o valor de uma propriedade do arquivo de propriedades pre-carregadas.
     */
    public String getProperty(String propertyName, int fileType, String defaultValue) {
        String result = null;
        if (this.propsFrame != null) {
            // Properties returns defaultValue for a missing key, and the trim below applies to it
            // too, so a default of " x " comes back as "x".
            result = this.propsFrame.getProperty(propertyName, defaultValue);
            if (this.propsDIConfig != null && (result != null && result.equals(defaultValue) || result == null)) {
                result = this.propsDIConfig.getProperty(propertyName, defaultValue);
            }
        }

        if (result != null) {
            result = result.trim();
        }

        return (result);
    }

    /**
     * Returns true for a null or empty map. Otherwise it returns false at the first value that is
     * null or blank after trimming: {a="1", b="  "} gives false. Non-string values are checked
     * through their toString.
     */
    @SuppressWarnings("unchecked")
    public boolean isAllParamValues(HashMap propertiesList) {
        boolean result = true;
        Object key = null;
        String value = null;
        if (propertiesList == null || propertiesList.size() == 0) {
            return result;
        }

        Iterator it = propertiesList.keySet().iterator();
        while (it.hasNext()) {
            key = it.next();
            value = java.util.Objects.toString(propertiesList.get(key), null);

            if (value == null || value.trim().equals("")) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * Metodo para retornar todas as propriedades de um padrao, do arquivo de propriedades pre-carregadas.
     */
    public Collection<String> getProperties(String propertyStartsName) {
        return this.getProperties(propertyStartsName, MELRATRO_PROPERTIES_FILE_TYPE);
    }

    /**
     * Matches keys by prefix, so "" matches every key. Trimmed values go into a LinkedHashSet, so
     * equal values collapse: mail.a="x" and mail.b=" x" give one entry "x". Order follows the
     * Hashtable key iteration of Properties.
     */
    public Collection<String> getProperties(String propertyStartsName, int fileType) {
        Set<String> values = new LinkedHashSet<String>();
        Set<Object> keys = null;
        String val = null;
        keys = this.propsFrame.keySet();
        String key;
        Iterator<Object> iterator = keys.iterator();
        while (iterator.hasNext()) {
            key = iterator.next().toString();
            if (key.startsWith(propertyStartsName)) {
                val = this.propsFrame.getProperty(key);
                if (val != null) {
                    values.add(val.trim());
                }
            }
        }
        return values;
    }

    /**
     * Metodo para retornar todas as propriedades do arquivo de propriedades pre-carregadas.
     */
    public Map<String, String> getAllProperties() {
        return this.getAllProperties(MELRATRO_PROPERTIES_FILE_TYPE);
    }

    /**
     * Copies each key with its trimmed value into a new HashMap, so changing the map does not
     * touch the loaded set.
     */
    public Map<String, String> getAllProperties(int fileType) {
        Map<String, String> params = new HashMap<String, String>();
        Set<Object> keys = null;
        String val = null;
        keys = this.propsFrame.keySet();
        String key;
        Iterator<Object> iterator = keys.iterator();
        while (iterator.hasNext()) {
            key = iterator.next().toString();
            val = this.propsFrame.getProperty(key);
            if (val != null) {
                params.put(key, val.trim());
            }
        }
        return params;
    }

    /**
     * Built once on first use and cached, so later reloads of the file do not refresh it. Each key
     * "job.X" is stored as "X", with substring(4) dropping "job.". For example,
     * job.java.naming.security.principal becomes the java.naming.security.principal read by
     * getInitialContextUser.
     */
    public Properties getInitialContextProperties() {
        if (initialContextProperties == null) {
            initialContextProperties = new Properties();
            Properties melratroProperties = getInstance().getProperties();

            Enumeration en = melratroProperties.keys();
            while (en.hasMoreElements()) {
                String key = (String) en.nextElement();
                if (key.startsWith("job.")) {
                    initialContextProperties.put(key.substring(4), melratroProperties.getProperty(key).trim());
                }
            }
        }
        return initialContextProperties;
    }

    public String getInitialContextUser() {
        return this.getInitialContextProperties().getProperty("java.naming.security.principal");
    }

    public String getInitialContextPassword() {
        return this.getInitialContextProperties().getProperty("java.naming.security.credentials");
    }

    /**
     * Each run swaps in whatever initUpdateProperties returns: a freshly read file, or the current
     * values resolved again.
     */
    private class ReadProp implements Runnable {
        @Override
        public void run() {
            // An exception escaping this method stops the executor from scheduling further runs.
            PropertyUtil.this.propsFrame = PropertyUtil.this.initUpdateProperties(MELRATRO_PROPERTIES_FILE_NAME);
        }
    }

    /**
     * fileName is ignored. The method returns the current in-memory set of the shared instance and
     * does not read the file.
     */
    public static Properties loadProperties(String fileName) {
        return getInstance().getProperties();
    }

    /**
     * Each call gets its own templates cache, so references resolve only against this set and
     * nothing carries over between reloads.
     */
    private static Properties processPlaceHolders(Properties p) {
        Properties result = new Properties();
        Map<String, String> templates = new HashMap<String, String>();

        Set<Object> keys = p.keySet();

        for (Object key : keys) {
            result.put(key, getValuePlaceHolder(key.toString(), p, templates));
        }
        return result;
    }

    /**
     * Resolve recursivamente os placeholders ${chave} do valor; uma entrada nula em templates marca a chave em resolucao
     * e interrompe referencias circulares, usando o valor bruto.
     */
    private static String getValuePlaceHolder(String key, Properties p, Map<String, String> templates) {
        String result;

        // A cached value is reused. A null entry means this key is being resolved further up the
        // recursion, so its trimmed raw value is returned and cached in place of the marker.
        if (templates.containsKey(key)) {
            result = templates.get(key);
            if (result == null) {
                result = p.getProperty(key).trim();
                templates.put(key, result);
            }
            return result;
        } else {
            templates.put(key, null);
        }

        StringBuilder oldValue = new StringBuilder(p.getProperty(key));
        StringBuilder newValue = new StringBuilder(oldValue.length());

        Matcher matcher = placeHolderPattern.matcher(oldValue);

        int start, end, pos = 0;
        String newKey;

        while (matcher.find()) {
            start = matcher.start();
            end = matcher.end();
            newKey = matcher.group();
            // Strips the leading "${" and the trailing "}".
            newKey = newKey.substring(2, newKey.length() - 1);

            newValue.append(oldValue.substring(pos, start));
            // A ${name} whose key is absent from p is kept as written.
            newValue.append(p.containsKey(newKey) ? getValuePlaceHolder(newKey, p, templates).trim() : matcher.group());
            pos = end;
        }

        newValue.append(oldValue.substring(pos));
        result = newValue.toString().trim();
        // Cached so later references to this key reuse the resolved value instead of resolving it
        // again.
        templates.put(key, result);

        return result;
    }
}

/*
 * Wraps a parameter service that stores ParamExtEMS records. It also checks license keys, moves
 * and validates the emergency license file on disk, and records integration settings. Service
 * calls go through getBean, which finds a local or remote ParamExtService session each time. Find
 * results pass through LazyToNull with the instance's flag. validEmergencyFile keeps a computed
 * expiration date in the instance for getExpirationDate to return.
 */
package com.melratro.framework.menu.service;

import com.melratro.framework.dcl.exception.MelratroRuntimeException;
import com.melratro.framework.dcl.exception.Layer;
import com.melratro.framework.dcl.persistence.GenericDelegate;
import com.melratro.framework.dcl.persistence.LazyToNull;
import com.melratro.framework.dcl.persistence.ServiceLocator;
import com.melratro.framework.dcl.universal.partymanagement.service.PartyManagementServiceDelegate;
import com.melratro.framework.dcl.universal.user.Config;
import com.melratro.framework.dcl.universal.user.User;
import com.melratro.framework.dcl.util.PropertyUtil;
import com.melratro.framework.menu.persistence.model.ParamExtEMS;
import com.melratro.framework.menu.persistence.model.key.ParamExtEMSId;
import com.melratro.framework.sso.SSODelegate;
import com.totvs.license.util.EmergencyFileValid;
import com.totvs.license.util.KeyValidation;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ParamExtServiceDelegate extends GenericDelegate {

	private static final long serialVersionUID = -8051881666518349796L;
	
	/**
	 * Only validEmergencyFile sets this field, and the value persists across later calls. It stays
	 * null until a validation reads a generation date.
	 */
	private Date expirationDate;

	private static transient Logger logger = Logger.getLogger(ParamExtServiceDelegate.class);

	public ParamExtServiceDelegate() {
		this(true);
	}

	public ParamExtServiceDelegate(boolean lazyToNull) {
		super(lazyToNull);
	}

	public ParamExtServiceDelegate(boolean lazyToNull, boolean remote) {
		super(lazyToNull, remote);
	}

	public ParamExtServiceDelegate(boolean lazyToNull, boolean remote, Properties props) {
		super(lazyToNull, remote, props);
	}

	public List<ParamExtEMS> findAllParamExtEMS() {
		List<ParamExtEMS> result = getBean().findAllParamExtEMS();
		// lazyToNull comes from the constructor, which is true for the no-argument form. It is
		// applied to the whole list before the list is returned.
		new LazyToNull(lazyToNull).execute(result);
		return result;
	}

	public ParamExtEMS findParamExtEMSByEntityAndKeyAndParam(String entity, String key,
	                                                         String param) {
		ParamExtEMS result = getBean().findParamExtEMSByEntityAndKeyAndParam(entity, key, param);
		new LazyToNull(lazyToNull).execute(result);
		return result;
	}

	public void saveStartKey(String key, String id) {
		getBean().saveStartKey(key, id);
	}

	public void saveEmergencialKey(String key) {
		getBean().saveEmergencialKey(key);
	}

	public void saveSegment(String desc) {
		// A description starting with "XX." is saved only while no License/License/Segment record
		// exists. Any other description is passed to the service every time.
		if (desc.startsWith("XX.")) {
			ParamExtEMS pe = findParamExtEMSByEntityAndKeyAndParam("License", "License", "Segment");
			if (pe == null) {
				getBean().saveSegment(desc);	
			}
		} else {
			getBean().saveSegment(desc);
		}
	}

	public ParamExtEMS getStartKey() {
		ParamExtEMS result = getBean().findParamExtEMSByEntityAndKeyAndParam("License", "License", "startKey");
		new LazyToNull(lazyToNull).execute(result);
		return result;
	}

	public ParamExtEMS getEmergencialKey() {
		return null;
	}
	
	/*
	 * emergencyFileExists
	 *  
	 * Verifica se o arquivo de licenca da chave de emergencia existe
	 * @param emrgFile
	 * 
	 * @return boolean
	 *         Retorna se o arquivo existe
	 */
	public boolean emergencyFileExists(String emrgFile) {
		File file = new File(emrgFile);
		return file.exists();
	}
	
	/*
	 * saveEmergencyFile
	 *  
	 * Salva o arquivo de licencas de emergencia.
	 * 
	 * @param tempFile
	 * @param emrgFile 
	 * 
	 * @return boolean
	 *         Retorna se o arquivo foi salvo
	 */	
	public boolean saveEmergencyFile(String tempFile, String emrgFile) { 
		boolean status = false;

		File temp = new File (tempFile);
		File emrg = new File (emrgFile);
		// Both paths must contain a slash, because the directory is the text before the last one.
		// For example, "a/b/c.key" gives "a/b", and a path with no slash makes substring(0, -1)
		// throw. mkdir creates only that last level, so a missing parent directory makes the
		// method return false.
		File dirc = new File (emrgFile.substring(0, emrgFile.lastIndexOf("/")));

		if (!dirc.exists())
			if (!dirc.mkdir()) return false;
		
		// An existing target is deleted first so that the rename can take its place. If the
		// deletion fails, nothing is moved.
		if (emrg.exists() && !emrg.delete()) {
			return false;
		}
		if (temp.renameTo(emrg)) {
			status = true;
			// File.delete removes the temporary file's directory only if it is empty. Its result
			// is ignored, and status stays true.
			dirc = new File(tempFile.substring(0, tempFile.lastIndexOf("/"))); 
			dirc.delete();
		} else {
			status = false;
		}
		return status;
	}
	
	/**
	 * Verifica se o arquivo de licenca da chave de emergencia eh valido e guarda a data de expiracao.
	 * 
	 * @param emrgFile
	 * @param federalId
	 * @return String
	 */
	public String validEmergencyFile(String emrgFile, String federalId) {
		EmergencyFileValid efv = new EmergencyFileValid(false);
		String retorno = efv.validEmergencyFile(emrgFile, federalId);
		
		// When the library reports a generation date, the expiration is that date plus
		// getExpiration days, so an expiration of 30 gives a date 30 days later. Otherwise
		// expirationDate keeps its earlier value.
		Date generationDate = efv.getDate();
		if (generationDate != null) {
			Calendar c = Calendar.getInstance();
			c.setTime(efv.getDate());
			c.add(Calendar.DATE, efv.getExpiration());
			expirationDate = c.getTime();
		}
		
		return retorno;
	}

	/**
	 * Verifica se o arquivo de licenca da chave de emergencia eh valido. <p>
	 * 
	 * Vide documentacao do metodo estendido {@link #validEmergencyFile(String, String)}.<br/><br/>
	 * 
	 * @see #validEmergencyFile(String, String)
	 * @param federalId
	 * @return String
	 */
	public String validEmergencyFile(String federalId) {
		return validEmergencyFile(getEmergencyKeyFile(), federalId);
	}
	
	private String getEmergencyKeyFile() {
		PropertyUtil propertyUtil = PropertyUtil.getInstance();
		// war.dir is joined without a separator, so it must end with a slash for the path to land
		// in its assets/license folder.
		String emrgFile = propertyUtil.getProperty("war.dir") +  "assets/license/emergency.key";
		return emrgFile;
	}

	public Date getExpirationDate() {
		return expirationDate;
	}
	
	/**
	 * Salva o arquivo com os CNPJs da licensa.
	 * 
	 * @param federalIds
	 */
	public String saveFederalIds(String federalIds) {
		String warDir = PropertyUtil.getInstance().getProperty("war.dir");
		// Cutting at the last slash removes only a trailing slash. For example, "/srv/app/"
		// becomes "/srv/app", and the file is written to "/srv/app/assets/license/cnpjs.txt".
		warDir = warDir.substring(0, warDir.lastIndexOf("/"));
		
		// caminho relativo
		String path = "/assets/license/";
		// caminho relativo e nome do arquivo
		String file = path + "cnpjs.txt";
		
		File dir = new File(warDir + path);
		// The result of mkdir is not checked. If the folder is missing, FileWriter throws, and the
		// IOException is rethrown as a persistence-layer MelratroRuntimeException.
		dir.mkdir();
		try {
			BufferedWriter bf = new BufferedWriter(new FileWriter(warDir + file));
			bf.write(federalIds);
			bf.close();
		} catch (IOException e) {
			logger.error(e);
			throw new MelratroRuntimeException(Layer.PERSISTENCE, e);
		}
		
		return file;
	}

	public ParamExtEMS getSegment() {
		ParamExtEMS result = getBean().findParamExtEMSByEntityAndKeyAndParam("License", "License", "Segment");
		new LazyToNull(lazyToNull).execute(result);
		return result;
	}

	public void createParamExtEMS(ParamExtEMS value) {
		getBean().createParamExtEMS(value);
	}

	public void removeParamExtEMS(ParamExtEMS value) {
		getBean().removeParamExtEMS(value);
	}

	public void updateParamExtEMS(ParamExtEMS value) {
		getBean().updateParamExtEMS(value);
	}
	
	public Boolean emergencialKeyValidation(String cAutoriz) {
		// The emergency password is checked against today's date in dd/MM/yy form.
		// startKeyValidation uses the same date without the slashes.
		Boolean result = new Boolean(KeyValidation.VldEmergencialPsw(cAutoriz, getSystemDate(true)));
		return result;
	}

	public Long startKeyValidation(String cStartPsw, String cFederalID) {
		Long result = new Long(KeyValidation.VldStartPsw(cStartPsw, cFederalID, getSystemDate(false)));
		return result;
	}
	
	public void saveEcmIntegrationConfigs() {
		// Salva o companyId do ECM...
		PropertyUtil properties = PropertyUtil.getInstance();
		String companyId = properties.getProperty("ecm.totvs.company.id");
		
		ParamExtEMSId pId = new ParamExtEMSId();
		pId.setCodEntity("ecm");
		pId.setCodKey("integration");
		pId.setCodParam("companyId");
		
		ParamExtEMS par = new ParamExtEMS();
		par.setParamExtEMSId(pId);
		par.setDslParamEms("companyId");
		par.setDesParamEms(companyId);
		
		// Creates the record if none exists. Updates it if the stored value is null or differs
		// ignoring case. Leaves it untouched when it already matches.
		ParamExtEMS result = getBean().findParamExtEMSByEntityAndKeyAndParam("ecm", "integration", "companyId");
		if (result == null) {
			createParamExtEMS(par);
		} else if (result.getDesParamEms() == null || !result.getDesParamEms().equalsIgnoreCase(companyId)) {
			result.setDslParamEms("companyId");
			result.setDesParamEms(companyId);
			updateParamExtEMS(result);
		}
		
		// Salva o hash MD5 da senha do usuario logado para uso na integracao com o ECM..
		SSODelegate sso = new SSODelegate();
		String userName = sso.getPrincipalName();
		
		PartyManagementServiceDelegate pm = new PartyManagementServiceDelegate();
		User user = pm.findByUserName(userName);
		
		// The password hash is saved only when the SSO principal name resolves to a user.
		// Otherwise the method ends after the companyId step.
		if (user != null) {
			String passwordDecode = sso.getPrincipalPassword(true);			
			String md5Pass = cryptMD5Password(passwordDecode);
			
			Config cfg = new Config();
			cfg.setUserDtsuid(user.getDtsuid());
			cfg.setDescription("");
			cfg.setName("ecm");
			cfg.setLocation("integration");
			cfg.setValue(md5Pass);
			
			pm.saveConfig(cfg);
		}
	}
	
	private String decodePassword (String pwd) throws IOException {
		byte[] decodePassword = java.util.Base64.getMimeDecoder().decode(pwd);
		pwd = new String(decodePassword);
		return pwd;
	}
	
	private String cryptMD5Password(String pass) {
		String cryptPass = null;
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
        	// Signum 1 makes the digest positive. toString(16) drops leading zero digits, so a
        	// digest whose first byte is 0x0A prints 31 characters and the loop pads it back to
        	// 32.
        	BigInteger hash = new BigInteger(1, md.digest(pass.getBytes()));
        	cryptPass =  hash.toString(16);
        	while (cryptPass.length() < 32) {
        		cryptPass = "0" + cryptPass;
        	}
		} catch (NoSuchAlgorithmException ns) {
			
		}
		
		return cryptPass;
	}
	
	public void saveSuperModuleLicense(String module) {
		// A null or empty module name returns without contacting the service.
		if (module != null && !module.equals("")) {
			getBean().saveSuperModuleLicense(module);
		}
	}
	
	private String getSystemDate(boolean useBar) {
		DateFormat df = null;
		
		if (useBar) {
			df = new SimpleDateFormat("dd/MM/yy");
		} else {
			df = new SimpleDateFormat("ddMMyy");
		}
		
		Calendar cal = Calendar.getInstance();
		Date dataDB = cal.getTime();
		
		String result = df.format(dataDB);		
		
		return result;
	}
	
	private ParamExtService getBean() {
		ParamExtService service = null;

		try {
			// Looks the service up under melratro.framework.ParamExtService on every call.
			// Failures are logged and rethrown as a persistence-layer MelratroRuntimeException.
			if (remote) {
				service = (ParamExtService)ServiceLocator
						.getJavaInstance()
						.getRemoteSession(	ParamExtService.class,
											properties,
											"melratro.framework.ParamExtService");
			} else {
				service = (ParamExtService)ServiceLocator
						.getJavaInstance()
						.getLocalSession(ParamExtService.class, properties, "melratro.framework.ParamExtService");
			}
			
			return service;
		} catch (Exception e) {
			logger.error(e);
			throw new MelratroRuntimeException(Layer.PERSISTENCE, e);
		}
	}

}

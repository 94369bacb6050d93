/*
 * Runs record operations against a Progress OpenEdge AppServer program through the open4gl proxy.
 * Each public method gets a connection from ProgressConnectionManager, starts the named program
 * with CreatePO, and drives it through a fixed sequence of internal procedure calls such as
 * openQueryDynamic, goToKey, getBatchRecords and setRecord. It then reads the program's RowErrors
 * table, calls destroy, and always shuts down the session and releases the proxy. Results come
 * back through ProDataGraphHolder and IntHolder arguments, while the returned String carries a
 * procedure return string or "NOK". The private helpers each wrap one internal procedure call and
 * share only the Procedure handle passed in, so they must run between CreatePO and destroy.
 */
package com.melratro.framework.rest.progress;

import com.melratro.framework.progress.EmsflexImpl;
import com.melratro.framework.progress.ProgressConnectable;
import com.melratro.framework.progress.ProgressConnectionManager;
import com.melratro.framework.progress.annotation.ProgressMethod;
import com.melratro.framework.progress.connection.ProgressConnection;
import com.progress.open4gl.IntHolder;
import com.progress.open4gl.ProDataGraph;
import com.progress.open4gl.ProDataGraphHolder;
import com.progress.open4gl.ProDataGraphMetaData;
import com.progress.open4gl.ProDataObject;
import com.progress.open4gl.ProDataObjectMetaData;
import com.progress.open4gl.dynamicapi.MetaSchema;
import com.progress.open4gl.dynamicapi.ParameterSet;
import com.progress.open4gl.dynamicapi.ResultSetSchema;
import com.progress.open4gl.javaproxy.Procedure;

import commonj.sdo.Property;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Declares no instance fields of its own. Each public call gets its own connection and procedure
 * handle and tears both down before returning.
 */
public class CallDBOProgress extends ProgressConnectable {
    private static Logger logger = Logger.getLogger(CallDBOProgress.class);

    public CallDBOProgress(HttpServletRequest request) {
        super();
    }
    
    /**
     * Runs a paged query. On an OK open, count is filled with the total match count, the query is
     * repositioned, and up to limit rows are fetched into rowobject. The method returns the
     * getBatchRecords return string after an OK open, otherwise the openQueryDynamic string, or
     * "NOK" if anything throws.
     */
    public String getRecords(String companyId, String programName,  
                             String where, 
                             String order, 
                             Integer start, Integer limit, 
                             ProDataGraphHolder rowobject, ProDataGraphHolder rowobjectextra, ProDataGraphHolder rowErrors,
                             IntHolder count,
                             ResultSetSchema procSchema, ResultSetSchema extraSchema) throws Exception {
        Procedure proc;
        String ret;
        ProgressConnectionManager manager = null;
        ProgressConnection connection = null;
        try {
            Date startLog = new Date();
            logger.log(Level.INFO, "CallDBOProgress - getRecords: Chamando o programa "+ programName);
            manager = ProgressConnectionManager.getInstance();
            // A null companyId uses the manager's default connection; otherwise the connection for
            // that company is used. Every public method below chooses its connection the same way.
            if (companyId != null) {
                connection = manager.getConnection(companyId);
            } else {
                connection = manager.getConnection();
            }
            EmsflexImpl impl = connection.getImpl();
            long t = Calendar.getInstance().getTimeInMillis();
            ParameterSet programPS = new ParameterSet(2);
            programPS.setParameter(1, programName, ParameterSet.INPUT, 1, false, 0);
            programPS.setParameter(2, "api", ParameterSet.INPUT, 1, false, 0);
            // Before the target program is loaded, the utility program is started with two inputs:
            // the target program name and the literal "api". The logged milliseconds measure only
            // this call.
            impl.CreatePO("utp/ut-logexecapi.p", programPS);
            logger.log(Level.INFO, "Registrou log de execucao em: " + (Calendar.getInstance().getTimeInMillis() - t) + " ms ");
            ParameterSet programPS2 = new ParameterSet(0);
            
            //load de programa
            proc = impl.CreatePO(programName, programPS2);
            // Filter and sort are sent only when non-null, and always before openQueryDynamic,
            // which is the call that opens the query.
            if (where !=  null)
                this.callSetQueryWhere(proc, where);
            if (order != null)
                this.callSetQueryBy(proc, order);
            ret = this.openQueryDynamic(proc);
            // The count is filled before repositioning. The reposition target is start + 1, so
            // start acts as a zero-based offset: start 0 goes to row 1 and start 40 to row 41. A
            // null start fails unboxing, which ends in "NOK".
            if ("OK".equalsIgnoreCase(ret)) {
                //count record of query
                if (count != null)
                    count.setIntValue(countQuery(proc));
                //reposition
                repositionQuery(proc, start + 1);
                //GetBatch
                ret = this.callGetBatchRecords(proc, limit, null, rowobject, procSchema);
                //GetExtra
                if (rowobjectextra != null && extraSchema != null) {
                    // The extra graph is fetched only when both its holder and its schema are
                    // given.
                    this.callGetRowObjectExtra (proc, rowobjectextra, extraSchema);
                }
            }
            // Row errors are read whether or not the query opened, so rowErrors is filled even
            // when ret is not OK.
            this.getRowErrors(proc, rowErrors);
            //Destory
            this.destroy(proc);
            Date endLog = new Date();
            logger.log(Level.INFO, "CallDBOProgress - getRecords: Chamou o programa "+ programName +" em ("+(endLog.getTime() - startLog.getTime()) + "ms)");
        } catch (Exception e) {
            e.printStackTrace();
            return "NOK";
        } finally {
            // This block runs on success and on failure. The null check covers an exception thrown
            // by getConnection itself. The session is shut down and the proxy released here even
            // when destroy was never reached.
            if (connection != null) {
                connection.getImpl().getSession().shutdown();
                connection.getImpl()._release();
            }
        }
        return ret;
    }

    /**
     * Loads one record by key. The openQueryDynamic result is ignored. gotoKey positions the
     * query, and only on OK is the current row copied into rowobject, plus the extra graph when
     * requested. Returns the gotoKey return string, or "NOK" on an exception.
     */
    public String getRecord(String companyId, String programName,  
                             String gotokeymethod, ParameterSet goToKeyParameters,
                             ProDataGraphHolder rowobject, ProDataGraphHolder rowobjectextra, ProDataGraphHolder rowErrors,
                             ResultSetSchema procSchema, ResultSetSchema extraSchema) throws Exception {
        Procedure proc;
        String ret;
        ProgressConnectionManager manager = null;
        ProgressConnection connection = null;
        try {
            Date startLog = new Date();
            logger.log(Level.INFO, "CallDBOProgress - getRecord: Chamando o programa "+ programName);
            manager = ProgressConnectionManager.getInstance();
            if (companyId != null) {
                connection = manager.getConnection(companyId);
            } else {
                connection = manager.getConnection();
            }
            EmsflexImpl impl = connection.getImpl();
            long t = Calendar.getInstance().getTimeInMillis();
            ParameterSet programPS = new ParameterSet(2);
            programPS.setParameter(1, programName, ParameterSet.INPUT, 1, false, 0);
            programPS.setParameter(2, "api", ParameterSet.INPUT, 1, false, 0);
            impl.CreatePO("utp/ut-logexecapi.p", programPS);
            logger.log(Level.INFO, "Registrou log de execucao em: " + (Calendar.getInstance().getTimeInMillis() - t) + " ms ");
            ParameterSet programPS2 = new ParameterSet(0);
            
            //load de programa
            proc = impl.CreatePO(programName, programPS2);
            this.openQueryDynamic(proc);
            // A null gotokeymethod selects the default goToKey procedure. The caller must build
            // goToKeyParameters to match whichever procedure runs.
            ret = this.gotoKey(proc, gotokeymethod, goToKeyParameters);
            if ("OK".equalsIgnoreCase(ret)) {
                //GetRecord
                this.getRecord(proc, rowobject, procSchema);
                //GetExtra
                if (rowobjectextra != null && extraSchema != null) {
                    this.callGetRowObjectExtra (proc, rowobjectextra, extraSchema);
                }
            }
            this.getRowErrors(proc, rowErrors);
            //Destory
            this.destroy(proc);
            Date endLog = new Date();
            logger.log(Level.INFO, "CallDBOProgress - getRecord: Chamou o programa "+ programName +" em ("+(endLog.getTime() - startLog.getTime()) + "ms)");
        } catch (Exception e) {
            e.printStackTrace();
            return "NOK";
        } finally {
            if (connection != null) {
                connection.getImpl().getSession().shutdown();
                connection.getImpl()._release();
            }
        }
        return ret;
    }
    
    /**
     * Runs several where clauses in turn on one procedure instance and pools their results up to
     * limit rows. Batch i goes into rowobject[i] and its extra graph into rowobjectextra[i], so
     * both arrays must be at least as long as searcharray.
     */
    public String searchRecords(String companyId, String programName,  
                             String[] searcharray, int limit, 
                             ProDataGraphHolder[] rowobject, ProDataGraphHolder[] rowobjectextra, ProDataGraphHolder rowErrors,
                             ResultSetSchema procSchema, ResultSetSchema extraSchema) throws Exception {
        Procedure proc;
        String ret;
        ProgressConnectionManager manager = null;
        ProgressConnection connection = null;
        // One holder is reused for every batch. It is read only right after a successful
        // getBatchRecords, so a value left from an earlier clause is never added twice.
        IntHolder count = new IntHolder();
        int totalcount = 0;
        try {
            Date startLog = new Date();
            logger.log(Level.INFO, "CallDBOProgress - searchRecords: Chamando o programa "+ programName);
            manager = ProgressConnectionManager.getInstance();
            if (companyId != null) {
                connection = manager.getConnection(companyId);
            } else {
                connection = manager.getConnection();
            }
            EmsflexImpl impl = connection.getImpl();
            ParameterSet programPS2 = new ParameterSet(0);
            
            //load de programa
            proc = impl.CreatePO(programName, programPS2);
            for (int i = 0; i < searcharray.length; i++) {
                // Once the running total reaches limit, the remaining clauses are skipped and
                // their holders stay untouched.
                if (totalcount < limit) {
                    this.callSetQueryWhere(proc, searcharray[i]);
                    ret = this.openQueryDynamic(proc);
                    if ("OK".equalsIgnoreCase(ret)) {
                        //GetBatch
                        ret = this.callGetBatchRecords(proc, limit-totalcount, count, rowobject[i], procSchema);
                        // Each batch asks only for the rows still missing. With limit 10, a first
                        // clause returning 7 rows makes the second request 3; if that returns 3,
                        // the third clause never runs.
                        totalcount += count.getIntValue();
                        //GetExtra
                        if (rowobjectextra[i] != null && extraSchema != null) {
                            this.callGetRowObjectExtra (proc, rowobjectextra[i], extraSchema);
                        }
                    }
                }
            }
            this.getRowErrors(proc, rowErrors);
            //Destory
            this.destroy(proc);
            Date endLog = new Date();
            logger.log(Level.INFO, "CallDBOProgress - searchRecords: Chamou o programa "+ programName +" em ("+(endLog.getTime() - startLog.getTime()) + "ms)");
        } catch (Exception e) {
            e.printStackTrace();
            return "NOK";
        } finally {
            if (connection != null) {
                connection.getImpl().getSession().shutdown();
                connection.getImpl()._release();
            }
        }
        // The individual return strings are ignored. A search that fetched no rows reports "NOK",
        // the same value a caught exception gives.
        return (totalcount == 0 ? "NOK" : "OK");
    }

    /**
     * Positions with the default goToKey procedure and deletes the current row only when
     * positioning returns OK. Row errors are read only in that case, so rowErrors is left as
     * passed in when the key is not found. Returns the gotoKey string, or "NOK" on an exception.
     */
    public String deleteRecord(String companyId, String programName,  
                             ParameterSet goToKeyParameters,
                             ProDataGraphHolder rowErrors) throws Exception {
        Procedure proc;
        String ret;
        ProgressConnectionManager manager = null;
        ProgressConnection connection = null;
        try {
            Date startLog = new Date();
            logger.log(Level.INFO, "CallDBOProgress - deleteRecord: Chamando o programa "+ programName);
            manager = ProgressConnectionManager.getInstance();
            if (companyId != null) {
                connection = manager.getConnection(companyId);
            } else {
                connection = manager.getConnection();
            }
            EmsflexImpl impl = connection.getImpl();
            ParameterSet programPS2 = new ParameterSet(0);
            
            //load de programa
            proc = impl.CreatePO(programName, programPS2);
            this.openQueryDynamic(proc);
            ret = this.gotoKey(proc, null, goToKeyParameters);
            if ("OK".equalsIgnoreCase(ret)) {
                //delete record
                this.deleteRecord (proc);
                //erros
                this.getRowErrors (proc, rowErrors);
            }
            //Destory
            this.destroy(proc);
            Date endLog = new Date();
            logger.log(Level.INFO, "CallDBOProgress - deleteRecord: Chamou o programa "+ programName +" em ("+(endLog.getTime() - startLog.getTime()) + "ms)");
        } catch (Exception e) {
            e.printStackTrace();
            return "NOK";
        } finally {
            if (connection != null) {
                connection.getImpl().getSession().shutdown();
                connection.getImpl()._release();
            }
        }
        return ret;
    }

    /**
     * Unlike the other entry points, this returns nothing and rethrows any exception after
     * printing it. rowobject is changed in place before it is sent.
     */
    public void createRecord(String companyId, String programName, ProDataGraph rowobject, ProDataGraphHolder rowErrors, ResultSetSchema procSchema, ResultSetSchema outputProcSchema) throws Exception {
        Procedure proc;
        ProgressConnectionManager manager = null;
        ProgressConnection connection = null;
        try {
            Date startLog = new Date();
            logger.log(Level.INFO, "CallDBOProgress - createRecord: Chamando o programa "+ programName);
            manager = ProgressConnectionManager.getInstance();
            if (companyId != null) {
                connection = manager.getConnection(companyId);
            } else {
                connection = manager.getConnection();
            }
            EmsflexImpl impl = connection.getImpl();
            ParameterSet programPS2 = new ParameterSet(0);
            
            //load de programa
            proc = impl.CreatePO(programName, programPS2);
            // Only when newRecord returns OK is the procedure's current record read back with
            // outputProcSchema and merged into the unset fields of rowobject. Otherwise rowobject
            // is sent exactly as given.
            String ret = this.newRecord (proc);
            //atualiza dados default antes de abrir o query
            if ("OK".equalsIgnoreCase(ret)) {
                this.updateRecordData (proc, rowobject, outputProcSchema);
            }
            this.openQueryDynamic(proc);
            // setRecord sends the merged graph shaped by procSchema, then createRecord stores it.
            // Neither return string is checked, so failures show up only in rowErrors or as an
            // exception.
            this.setRecord(proc, rowobject, procSchema);
            this.createRecord(proc);
            //errors
            this.getRowErrors(proc, rowErrors);
            //Destory
            this.destroy(proc);
            Date endLog = new Date();
            logger.log(Level.INFO, "CallDBOProgress - createRecord: Chamou o programa "+ programName +" em ("+(endLog.getTime() - startLog.getTime()) + "ms)");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (connection != null) {
                connection.getImpl().getSession().shutdown();
                connection.getImpl()._release();
            }
        }
    }

    /**
     * Positions on the key, fills fields the caller left unset with the stored values, then sends
     * the graph and calls updateRecord, so a caller may send only the changed fields. Example:
     * stored qty 5 and price 2, and rowobject sets only price 3, so the row sent holds qty 5 and
     * price 3. Nothing is written and rowErrors stays untouched unless gotoKey returns OK.
     */
    public String updateRecord(String companyId, String programName, ParameterSet goToKeyParameters, ProDataGraph rowobject, ProDataGraphHolder rowErrors, ResultSetSchema procSchema, ResultSetSchema outputProcSchema) throws Exception {
        Procedure proc;
        String ret;
        ProgressConnectionManager manager = null;
        ProgressConnection connection = null;
        try {
            Date startLog = new Date();
            logger.log(Level.INFO, "CallDBOProgress - updateRecord: Chamando o programa "+ programName);
            manager = ProgressConnectionManager.getInstance();
            if (companyId != null) {
                connection = manager.getConnection(companyId);
            } else {
                connection = manager.getConnection();
            }
            EmsflexImpl impl = connection.getImpl();
            ParameterSet programPS2 = new ParameterSet(0);
            
            //load de programa
            proc = impl.CreatePO(programName, programPS2);
            this.openQueryDynamic(proc);
            ret = this.gotoKey(proc, null, goToKeyParameters);
            if ("OK".equalsIgnoreCase(ret)) {
                //atualiza dados default
                this.updateRecordData (proc, rowobject, outputProcSchema);
                this.setRecord(proc, rowobject, procSchema);
                this.updateRecord(proc);
                //errors
                this.getRowErrors(proc, rowErrors);
            }
            //Destory
            this.destroy(proc);
            Date endLog = new Date();
            logger.log(Level.INFO, "CallDBOProgress - updateRecord: Chamou o programa "+ programName +" em ("+(endLog.getTime() - startLog.getTime()) + "ms)");
        } catch (Exception e) {
            e.printStackTrace();
            return "NOK";
        } finally {
            if (connection != null) {
                connection.getImpl().getSession().shutdown();
                connection.getImpl()._release();
            }
        }
        return ret;
    }

    /**
     * Wraps setQueryWhere with the where string as its only input. callSetQueryBy below does the
     * same for setQueryBy with the sort string.
     */
    private void callSetQueryWhere(Procedure proc, String where) throws Exception {
        ParameterSet procPS = new ParameterSet(1);
        procPS.setStringParameter(1, where, ParameterSet.INPUT);
        proc.runProcedure("setQueryWhere", procPS);
    }
    
    private void callSetQueryBy(Procedure proc, String order) throws Exception {
        ParameterSet procPS = new ParameterSet(1);
        procPS.setStringParameter(1, order, ParameterSet.INPUT);
        proc.runProcedure("setQueryBy", procPS);
    }

    /**
     * Returns the procedure's return string, which callers compare with "OK" ignoring case.
     */
    private String openQueryDynamic(Procedure proc) throws Exception {
        ParameterSet procPS = new ParameterSet(0);
        proc.runProcedure("openQueryDynamic", procPS);
        return proc._getProcReturnString();
    }
    
    // runs through the ProgressMethodInterceptor aspect
    @ProgressMethod
    private void repositionQuery(Procedure proc, Integer start) throws Exception {
        ParameterSet procPS = new ParameterSet(1);
        procPS.setIntegerParameter(1, start, ParameterSet.INPUT);
        proc.runProcedure("reposisionQuery", procPS);
    }

    /**
     * The count arrives in the single output parameter after countQuery runs. A null value there
     * makes the caller's setIntValue unboxing throw.
     */
    private Integer countQuery(Procedure proc) throws Exception {
        ParameterSet procPS = new ParameterSet(1);
        procPS.setIntegerParameter(1, null, ParameterSet.OUTPUT);
        proc.runProcedure("countQuery", procPS);
        return (Integer) procPS.getOutputParameter(1);
    }

    /**
     * getBatchRecords takes five parameters. The first two inputs are a null rowid and a false
     * flag, and the third is limit. The two outputs are read back after the call: the fetched row
     * count goes into count when a holder is supplied, and the row graph goes into rowobject.
     * procSchema is handed to runProcedure to describe the output graph.
     */
    private String callGetBatchRecords(Procedure proc, Integer limit, IntHolder count, ProDataGraphHolder rowobject, ResultSetSchema procSchema) throws Exception {
        ParameterSet procPS = new ParameterSet(5);
        procPS.setRowidParameter(1, (String)null, ParameterSet.INPUT);
        procPS.setBooleanParameter(2, false, ParameterSet.INPUT);
        procPS.setIntegerParameter(3, limit, ParameterSet.INPUT);
        procPS.setIntegerParameter(4, null, ParameterSet.OUTPUT);
        procPS.setDataGraphParameter(5, (ProDataGraph) null, ParameterSet.OUTPUT, true);
        proc.runProcedure("getBatchRecords", procPS, procSchema);
        if (count != null)
            count.setValue(procPS.getOutputParameter(4));
        rowobject.setProDataGraphValue((ProDataGraph) procPS.getOutputParameter(5));
        return proc._getProcReturnString();
    }

    private void getRowErrors(Procedure proc, ProDataGraphHolder rowErrors) throws Exception {
        //RowErrors
        ProDataGraphMetaData rowErrorSchema = new ProDataGraphMetaData(0, "RowErrors", 1, 2);
        ProDataObjectMetaData rowErrorMD = new ProDataObjectMetaData("RowErrors", 7, false, 0, null, null, null);
        rowErrorMD.setFieldDesc(1, "ErrorSequence", 0, 4, 0, 0);
        rowErrorMD.setFieldDesc(2, "ErrorNumber", 0, 4, 1, 0);
        rowErrorMD.setFieldDesc(3, "ErrorDescription", 0, 1, 2, 0);
        rowErrorMD.setFieldDesc(4, "ErrorParameters", 0, 1, 3, 0);
        rowErrorMD.setFieldDesc(5, "ErrorType", 0, 1, 4, 0);
        rowErrorMD.setFieldDesc(6, "ErrorHelp", 0, 1, 5, 0);
        rowErrorMD.setFieldDesc(7, "ErrorSubType", 0, 1, 6, 0);
        rowErrorSchema.addTable(rowErrorMD);
        MetaSchema metaschema = new MetaSchema();
        metaschema.addProDataGraphSchema(rowErrorSchema, 1, 2, true);
        ParameterSet procPS2 = new ParameterSet(1);
        procPS2.setDataGraphParameter(1, (ProDataGraph) null, ParameterSet.OUTPUT, true);
        proc.runProcedure("getRowErrors", procPS2, metaschema);
        rowErrors.setProDataGraphValue((ProDataGraph) procPS2.getOutputParameter(1));
    }
    /**
     * Every public method calls this last, after row errors have been read.
     */
    private void destroy(Procedure proc) throws Exception {
        ParameterSet procPS = new ParameterSet(0);
        proc.runProcedure("destroy", procPS);
    }

    private String gotoKey(Procedure proc, String gotokeymethod, ParameterSet goToKeyParameters) throws Exception {
        if (gotokeymethod == null)
            proc.runProcedure("goToKey", goToKeyParameters);
        else
            proc.runProcedure(gotokeymethod, goToKeyParameters);
        return proc._getProcReturnString();
    }

    /**
     * Private overload used both by the public getRecord and by updateRecordData. The shape of the
     * graph put into rowobject follows the schema passed in.
     */
    private void getRecord(Procedure proc, ProDataGraphHolder rowobject, ResultSetSchema procSchema) throws Exception {
        ParameterSet procPS = new ParameterSet(1);
        procPS.setDataGraphParameter(1, (ProDataGraph) null, ParameterSet.OUTPUT, true);
        proc.runProcedure("getRecord", procPS, procSchema);
        rowobject.setProDataGraphValue((ProDataGraph) procPS.getOutputParameter(1));
    }

    private void deleteRecord(Procedure proc) throws Exception {
        ParameterSet procPS = new ParameterSet(0);
        proc.runProcedure("deleteRecord", procPS);
    }

    /**
     * The caller's graph goes in as the only input, described by procSchema.
     */
    private void setRecord(Procedure proc, ProDataGraph rowobject, ResultSetSchema procSchema) throws Exception {
        ParameterSet procPS = new ParameterSet(1);
        procPS.setDataGraphParameter(1, rowobject, ParameterSet.INPUT, true);
        proc.runProcedure("setRecord", procPS, procSchema);
    }

    /**
     * Its return string decides whether createRecord merges defaults into the caller's row.
     */
    private String newRecord(Procedure proc) throws Exception {
        ParameterSet procPS = new ParameterSet(0);
        proc.runProcedure("newRecord", procPS);
        return proc._getProcReturnString();
    }

    private void createRecord(Procedure proc) throws Exception {
        ParameterSet procPS = new ParameterSet(0);
        proc.runProcedure("createRecord", procPS);
    }

    private void updateRecord(Procedure proc) throws Exception {
        ParameterSet procPS = new ParameterSet(0);
        proc.runProcedure("updateRecord", procPS);
    }

    /**
     * Merges only the first row of the first table of each graph. Every property defined on the
     * fetched row that is not set on the caller's row is copied over; fields the caller set keep
     * their values. An empty table on either side throws IndexOutOfBoundsException from get(0).
     * createRecord rethrows that exception, while updateRecord turns it into "NOK".
     */
    private void updateRecordData(Procedure proc, ProDataGraph rowobject, ResultSetSchema outputProcSchema) throws Exception {
        ProDataGraphHolder rowobjectholder = new ProDataGraphHolder();
        this.getRecord(proc, rowobjectholder, outputProcSchema);
        List defaultRowList = rowobjectholder.getProDataGraphValue().getProDataObjects(0);
        ProDataObject defaultDataObject = (ProDataObject)defaultRowList.get(0);
        List rowList = rowobject.getProDataObjects(0);
        ProDataObject dataObject = (ProDataObject)rowList.get(0);
        for(Object object : defaultDataObject.getInstanceProperties()) {
            Property property = (Property) object;
            String name = property.getName();
            if (!dataObject.isSet(name)) {
                dataObject.set(name, defaultDataObject.get(name));
            }
        }
    }

    /**
     * Fills rowobjectextra from the getRowObjectExtra output graph, shaped by extraSchema. It is
     * called only after an OK open or an OK gotoKey.
     */
    private void callGetRowObjectExtra(Procedure proc, ProDataGraphHolder rowobjectextra, ResultSetSchema extraSchema) throws Exception{
        ParameterSet procPS = new ParameterSet(1);
        procPS.setDataGraphParameter(1, (ProDataGraph) null, ParameterSet.OUTPUT, true);
        proc.runProcedure("getRowObjectExtra", procPS, extraSchema);
        rowobjectextra.setProDataGraphValue((ProDataGraph) procPS.getOutputParameter(1));
    }
}

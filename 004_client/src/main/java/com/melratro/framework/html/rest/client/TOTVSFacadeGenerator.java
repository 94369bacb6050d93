/*
 * Generates the text of a Progress procedure file that acts as a facade for an annotated Java
 * class, by reflecting over its declared methods and their parameter types. getProgressFacade
 * joins a fixed header, include lines for the temp-table types it finds, a RowErrors table
 * definition, one PROCEDURE per method not marked ProgressIgnore, and a createRowErrors helper.
 * Each generated procedure loads the api program persistently into h-api, runs the procedure of
 * the same name in it with its parameters plus RowErrors, records an error on failure and deletes
 * the handle. The facade class must carry ProgressFile, whose name yields both the facade name and
 * the api file name.
 */
package com.melratro.framework.html.rest.client;

import com.melratro.framework.html.rest.client.dto.ProgressDataType;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TOTVSFacadeGenerator {

    /**
     * Facade source class; its ProgressFile annotation and declared methods drive all output.
     */
    private Class<?>           clazz;
    /**
     * Line separator written after every generated line.
     */
    private static String      LF         = "\n";
    /**
     * Builder for the whole facade; getProgressFacade clears it first so repeated calls do not
     * append to earlier output.
     */
    private StringBuilder      sb         = new StringBuilder();
    /**
     * Every parameter and return type seen, keyed by simple name, so a type used by several
     * methods yields one include; it is never cleared, so entries from earlier calls stay, and two
     * classes sharing a simple name keep only the last one put.
     */
    private Map<String, Class<?>> temptables = new HashMap<String, Class<?>>();
    
    public TOTVSFacadeGenerator(Class<?> clazz) {
        this.clazz = clazz;
    }
    
    /**
     * The order of the appends below is the order of sections in the generated file; the helpers
     * return Object, and append(Object) writes their toString.
     */
    public String getProgressFacade() {
        sb.setLength(0);
        sb.append(getCopyright());
        sb.append("{include/i-prgvrs.i ");
        sb.append(getFacadeName());
        sb.append(" 2.00.00.000 } /*** 010000 ***/");
        sb.append(LF);
        sb.append(LF);
        sb.append(getTempTables());
        sb.append(LF);
        sb.append(LF);
        sb.append(getRowErrors());
        sb.append(LF);
        // h-api is shared by every generated procedure: each one loads the api into it when it is
        // not valid and deletes it at its end.
        sb.append("DEF VAR h-api AS HANDLE NO-UNDO.");
        sb.append(LF);
        sb.append(LF);
        sb.append(getMethods());
        sb.append(LF);
        sb.append(getCreateRowErrors());
        sb.append(LF);        
        return sb.toString();
    }

    /**
     * Emits the createRowErrors procedure the generated methods call on failure: it numbers the
     * new RowErrors record one past the last existing sequence, or 1 when the table is empty,
     * stores the error number and program name, and fills description and help from two ut-msgs.p
     * runs.
     */
    private Object getCreateRowErrors() {
        StringBuilder sb = new StringBuilder();
        sb.append("/*-------------------------- CRIA ERROS DE EXECU\ufffd\ufffdO --------------------------*/");        sb.append(LF);
        sb.append("PROCEDURE createRowErrors :");
        sb.append(LF);
        sb.append("/*------------------------------------------------------------------------------");
        sb.append(LF);
        sb.append("  Purpose:     Registra os erros de execu\ufffd\ufffdo da DBO.");
        sb.append(LF);
        sb.append("  Parameters:  ");
        sb.append(LF);
        sb.append("  Notes:       ");
        sb.append(LF);
        sb.append("------------------------------------------------------------------------------*/");
        sb.append(LF);
        sb.append("    DEF INPUT PARAM pErrorNumber AS INT NO-UNDO.");
        sb.append(LF);
        sb.append("    DEF INPUT PARAM pProgramName AS CHAR NO-UNDO.");
        sb.append(LF);
        sb.append(LF);
        sb.append("    DEF VAR vErrorSequence AS INT NO-UNDO.");
        sb.append(LF);
        sb.append(LF);
        sb.append("    FIND LAST RowErrors NO-LOCK NO-ERROR.");
        sb.append(LF);
        sb.append("    IF  AVAIL RowErrors");
        sb.append(LF);
        sb.append("    THEN ASSIGN vErrorSequence = RowErrors.ErrorSequence + 1.");
        sb.append(LF);
        sb.append("    ELSE ASSIGN vErrorSequence = 1.");
        sb.append(LF);
        sb.append(LF);
        sb.append("    CREATE RowErrors.");
        sb.append(LF);
        sb.append("    ASSIGN RowErrors.ErrorSequence    = vErrorSequence");
        sb.append(LF);
        sb.append("           RowErrors.ErrorNumber      = pErrorNumber");
        sb.append(LF);
        sb.append("           RowErrors.ErrorParameters  = pProgramName");
        sb.append(LF);
        sb.append("           RowErrors.ErrorType        = \"ERROR\"");
        sb.append(LF);
        sb.append("           RowErrors.ErrorSubType     = \"ERROR\".");
        sb.append(LF);
        sb.append(LF);
        sb.append("    RUN utp/ut-msgs.p (INPUT \"msg\", INPUT pErrorNumber, INPUT pProgramName).");
        sb.append(LF);
        sb.append("    ASSIGN RowErrors.ErrorDescription = RETURN-VALUE.");
        sb.append(LF);
        sb.append(LF);
        sb.append("    RUN utp/ut-msgs.p (INPUT \"help\", INPUT pErrorNumber, INPUT pProgramName).");
        sb.append(LF);
        sb.append("    ASSIGN RowErrors.ErrorHelp = RETURN-VALUE.");
        sb.append(LF);
        sb.append(LF);
        sb.append("    RETURN \"OK\".");
        sb.append(LF);
        sb.append(LF);
        sb.append("END PROCEDURE.");
        sb.append(LF);
        return sb.toString();
    }

    /**
     * Defines the RowErrors temp-table whose fields createRowErrors assigns; every generated
     * procedure passes it back as its last output parameter.
     */
    private Object getRowErrors() {
        StringBuilder sb = new StringBuilder();
        sb.append("DEF TEMP-TABLE RowErrors NO-UNDO");
        sb.append(LF);
        sb.append("    FIELD ErrorSequence    AS INTEGER");
        sb.append(LF);
        sb.append("    FIELD ErrorNumber      AS INTEGER");
        sb.append(LF);
        sb.append("    FIELD ErrorDescription AS CHARACTER");
        sb.append(LF);
        sb.append("    FIELD ErrorParameters  AS CHARACTER");
        sb.append(LF);
        sb.append("    FIELD ErrorType        AS CHARACTER");
        sb.append(LF);
        sb.append("    FIELD ErrorHelp        AS CHARACTER");
        sb.append(LF);
        sb.append("    FIELD ErrorSubType     AS CHARACTER.");
        sb.append(LF);
        return sb.toString();
    }

    /**
     * Builds one procedure per declared method without ProgressIgnore; sb holds the procedure text
     * while sbp collects the argument list for the RUN ... IN h-api call, in the same order as the
     * DEFINE lines. getDeclaredMethods returns methods in no particular order, so procedure order
     * in the file can vary.
     */
    private Object getMethods() {
        StringBuilder sb = new StringBuilder();
        StringBuilder sbp = new StringBuilder();
        Method[] methods = clazz.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            ProgressIgnore pi = method.getAnnotation(ProgressIgnore.class);
            if (pi == null) {
                sb.append("PROCEDURE ");
                sb.append(method.getName());
                sb.append(":");
                sb.append(LF); 
                // For a generic parameter only the first type argument is used, so List<Item>
                // becomes Item; the cast to Class fails with ClassCastException if that argument
                // is a wildcard, type variable or nested generic.
                Type[] parameters = method.getGenericParameterTypes();
                for (int j = 0; j < parameters.length; j++) {
                    Class<?> parameter = null;
                    if (parameters[j] instanceof ParameterizedType) { 
                         ParameterizedType pType = (ParameterizedType) parameters[j]; 
                         Type[] arr = pType.getActualTypeArguments();
                         parameter = (Class<?>) arr[0];
                    } else {
                        parameter = (Class<?>) parameters[j];
                    }
                
                    sb.append("    DEFINE INPUT PARAMETER ");
                    sbp.append("INPUT ");                    
                    // An array of a DTO is reduced to its component type, so Item[] and Item both
                    // produce TABLE FOR Item.
                    if (isTempTableParameter(parameter)) {
                        Class<?> parameterType;
                        if (parameter.isArray())
                            parameterType = parameter.getComponentType();
                        else
                            parameterType = parameter;
                        
                        sb.append("TABLE FOR ");
                        sb.append(getTempTablename(parameterType));
                        sb.append(".");
                        sbp.append("TABLE ");
                        sbp.append(getTempTablename(parameterType));
                    } else {
                        // Scalars are named by position, so the third parameter becomes param2 in
                        // both the definition and the call.
                        sbp.append(" param" + j);
                        sb.append(" param" + j);
                        sb.append(" AS ");
                        sb.append(getProgressType(parameter));
                        sb.append(" NO-UNDO.");
                    }
                    // Every argument is followed by a comma because the RowErrors output always
                    // comes last in the call.
                    sbp.append(", ");
                    sb.append(LF);                    
                }
                // Only methods annotated ProgressReturn get an output parameter; the Java return
                // type itself is not read.
                ProgressReturn progressreturn = method.getAnnotation(ProgressReturn.class);
                if (progressreturn!=null) {
                    sb.append("    DEFINE OUTPUT PARAMETER ");        
                    sbp.append("OUTPUT ");
                    if (isTempTableParameter(progressreturn.returnType())) {
                        sb.append("TABLE FOR ");
                        sb.append(getTempTablename(progressreturn.returnType()));
                        sb.append(".");
                        sbp.append("TABLE ");
                        sbp.append(getTempTablename(progressreturn.returnType()));
                    } else {
                        // A scalar return is always named out.
                        sbp.append(" out");
                        sb.append(" out"); 
                        sb.append(" AS ");
                        sb.append(getProgressType(progressreturn.returnType()));
                        sb.append(" NO-UNDO.");
                    }
                    sbp.append(", ");
                    sb.append(LF);
                }
                sb.append("    DEFINE OUTPUT PARAMETER TABLE FOR RowErrors.");
                sb.append(LF);
                sb.append("    DEF VAR lError AS LOGICAL NO-UNDO.");
                sb.append(LF);
                sb.append(LF);
                // Loads the api persistently only when h-api is not already valid; lError is set
                // to YES before the RUN and reset after it, so if the RUN raises error, stop or
                // quit the block is left with lError still YES.
                sb.append("    IF  NOT VALID-HANDLE(h-api) THEN");
                sb.append(LF);
                sb.append("    DO  ON ERROR UNDO, LEAVE");
                sb.append(LF);
                sb.append("        ON STOP  UNDO, LEAVE");
                sb.append(LF);
                sb.append("        ON QUIT  UNDO, LEAVE:");
                sb.append(LF);
                sb.append("        ASSIGN lError = YES.");
                sb.append(LF);
                sb.append("        RUN ");
                sb.append(getApiName());
                sb.append(" PERSISTENT SET h-api.");
                sb.append(LF);
                sb.append("        ASSIGN lError = NO.");
                sb.append(LF);
                sb.append("    END.");
                sb.append(LF);
                sb.append(LF);
                // On load failure the procedure records message 4748 with the api file name and
                // returns NOK without calling the api.
                sb.append("    IF  lError THEN DO:");
                sb.append(LF);
                sb.append("        RUN createRowErrors (INPUT 4748, INPUT \"");
                sb.append(getApiName());
                sb.append("\").");
                sb.append(LF);
                sb.append("        RETURN \"NOK\".");
                sb.append(LF);
                sb.append("    END.");
                sb.append(LF);
                sb.append(LF);
                // The same YES/NO bracketing wraps the api call; a failure leaves lError YES and
                // records message 18507 with the method and api names.
                sb.append("    UserCodeBlock:");                
                sb.append(LF);
                sb.append("    DO  ON ERROR UNDO, LEAVE UserCodeBlock");
                sb.append(LF);
                sb.append("        ON STOP  UNDO, LEAVE UserCodeBlock");
                sb.append(LF);
                sb.append("        ON QUIT  UNDO, LEAVE UserCodeBlock:");
                sb.append(LF);
                sb.append(LF);
                sb.append("        ASSIGN lError = YES.");
                sb.append(LF);
                sb.append("        IF  VALID-HANDLE(h-api) THEN");
                sb.append(LF);
                sb.append("            RUN ");
                sb.append(method.getName());
                sb.append(" IN h-api");
                sb.append(LF);
                sb.append("                (");
                sb.append(sbp.toString());                
                sb.append("OUTPUT TABLE RowErrors).");
                sb.append(LF);
                sb.append("        ASSIGN lError = NO.");
                sb.append(LF);
                sb.append("    END.");                
                sb.append(LF);
                sb.append(LF);
                sb.append("    IF  lError THEN");
                sb.append(LF);
                sb.append("        RUN createRowErrors (INPUT 18507, INPUT \"");
                sb.append(method.getName());
                sb.append("\" + \"~~\" + \"");
                sb.append(getApiName());
                sb.append("\").");
                sb.append(LF);
                sb.append(LF);
                // The handle is deleted at the end of every procedure, so the next call loads the
                // api again.
                sb.append("    IF  VALID-HANDLE(h-api) THEN");
                sb.append(LF);
                sb.append("        DELETE OBJECT h-api.");
                sb.append(LF);
                sb.append("END PROCEDURE.");
                sb.append(LF);
                sb.append(LF);
                sb.append(LF);
                // Clears the call argument list before the next method; sb is kept and accumulates
                // all procedures.
                sbp = new StringBuilder();
            }
        }
        return sb;
    }

    /**
     * Derives the api program path from the facade's ProgressFile name by replacing everything
     * from the last dot with api.p, so xx/abc.p becomes xx/abcapi.p; a name without a dot makes
     * lastIndexOf return -1 and substring throw StringIndexOutOfBoundsException, and a class
     * without ProgressFile throws NullPointerException.
     */
    private Object getApiName() {
        ProgressFile pn = clazz.getAnnotation(ProgressFile.class);
        String name = pn.name();
        return name.substring(0, name.lastIndexOf('.')) + "api.p";
    }

    /**
     * Maps a Java type through ProgressDataType and upper-cases its text for the DEFINE lines.
     */
    private String getProgressType(Class<?> parameter) {
        return ProgressDataType.getFromJavaType(parameter).toString().toUpperCase();
    }

    /**
     * Any type that is neither primitive nor one of the five listed value classes is treated as a
     * temp-table, so int or String stay scalars while Long, arrays or a DTO class count as tables.
     */
    private boolean isTempTableParameter(Class<?> parameter) {
        if (parameter.isPrimitive())
            return false;
        if (parameter.equals(String.class))
            return false;
        if (parameter.equals(Integer.class))
            return false;        
        if (parameter.equals(Double.class))
            return false;
        if (parameter.equals(Date.class))
            return false;
        if (parameter.equals(Boolean.class))
            return false;
        return true;
    }

    /**
     * Collects every return type and parameter type of the declared methods, scalars included,
     * into temptables, then writes an include line and a commented copy of the table definition
     * only for those passing isTempTableParameter. HashMap iteration gives no fixed order for the
     * includes.
     */
    private Object getTempTables() {
        StringBuilder sb = new StringBuilder();
        Method[] methods = clazz.getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            Method method = methods[i];
            ProgressReturn progressreturn = method.getAnnotation(ProgressReturn.class);
            if (progressreturn != null) {
                temptables.put(progressreturn.returnType().getSimpleName(),progressreturn.returnType());
            }
            Type[] parameters = method.getGenericParameterTypes();
            for (int j = 0; j < parameters.length; j++) {
                Class<?> parameter = null;
                // Generic parameters are unwrapped the same way getMethods does, taking the first
                // type argument.
                if (parameters[j] instanceof ParameterizedType) { 
                     ParameterizedType pType = (ParameterizedType) parameters[j]; 
                     Type[] arr = pType.getActualTypeArguments();
                     parameter = (Class<?>) arr[0];
                } else {
                    parameter = (Class<?>) parameters[j];
                }
                // Array parameters are stored by component type; return types are stored as
                // declared.
                if (parameter.isArray())
                    temptables.put(parameter.getComponentType().getSimpleName(), parameter.getComponentType());
                else 
                    temptables.put(parameter.getSimpleName(), parameter);
            }
        }
        
        for (Class<?> classname : temptables.values()) {
            if (isTempTableParameter(classname)) {
                // The include gets the DTO's ProgressFile name, with the table name as its
                // argument.
                sb.append("{");
                sb.append(getTempTableFilename(classname));
                sb.append(" ");
                sb.append(getTempTablename(classname));
                sb.append("}");
                sb.append(LF);
                // The definition is written inside a comment block, so it documents the include
                // rather than defining the table a second time.
                sb.append("/*****************************************");
                sb.append(LF);
                sb.append(getTempTableDef(classname));
                sb.append(LF);
                sb.append("*****************************************/");
                sb.append(LF);
            }
        }
        return sb;
    }

    /**
     * Lists each non-ignored declared field as a FIELD line under {1}, mirroring the include
     * argument the caller passes as the table name; the type is the ProgressDataType text as is,
     * not upper-cased. For fields a and b the result is DEFINE TEMP-TABLE {1} NO-UNDO, two FIELD
     * lines, then a closing period.
     */
    private Object getTempTableDef(Class<?> classname) {
        StringBuilder sb = new StringBuilder();
        sb.append("DEFINE TEMP-TABLE {1} NO-UNDO");
        for (int i = 0; i < classname.getDeclaredFields().length; i++ ) {
            Field f = classname.getDeclaredFields()[i];
            if (!ignoreField(f)) {
                sb.append(LF);
                sb.append("    FIELD ");
                sb.append(fieldName(f));
                sb.append(" AS ");
                sb.append(ProgressDataType.getFromJavaType(f.getType()));
            }
        }
        sb.append(".");
        return sb.toString();
    }

    /**
     * An empty ProgressName name falls back to the Java field name.
     */
    private String fieldName(Field f) {
        String name = f.getName();
        ProgressName progressname = f.getAnnotation(ProgressName.class);
        if (progressname != null && !progressname.name().isEmpty())
            name = progressname.name();
        return name;
    }

    /**
     * serialVersionUID is skipped by name so serializable DTOs do not gain a FIELD for it.
     */
    private boolean ignoreField(Field f) {
        Annotation ignore = f.getAnnotation(ProgressIgnore.class);
        if (ignore != null || "serialVersionUID".equals(f.getName()))
            return true;
        return false;
    }

    /**
     * A class without ProgressName uses its simple name as the temp-table name.
     */
    private Object getTempTablename(Class<?> classname) {
        ProgressName pn = classname.getAnnotation(ProgressName.class);
        if (pn == null) {
            return classname.getSimpleName();
        }
        return pn.name();
    }

    /**
     * Every DTO treated as a temp-table needs ProgressFile; without it pn is null and this throws
     * NullPointerException.
     */
    private Object getTempTableFilename(Class<?> classname) {
        ProgressFile pn = classname.getAnnotation(ProgressFile.class);
        return pn.name();
    }

    /**
     * Takes the text after the last slash, upper-cases it and drops the extension, so xx/abc.p
     * becomes ABC; with no slash lastIndexOf gives -1, the +1 makes it 0, and the whole name is
     * kept.
     */
    private Object getFacadeName() {
        ProgressFile pn = clazz.getAnnotation(ProgressFile.class);
        String name = pn.name();
        name = name.substring(name.lastIndexOf('/')+1).toUpperCase();
        return name.substring(0,name.lastIndexOf('.'));
    }

    /**
     * Fixed header block placed at the top of every facade, the same whatever the class.
     */
    private Object getCopyright() {
        StringBuilder sb = new StringBuilder();
        sb.append("/********************************************************************************");
        sb.append(LF);
        sb.append("/*                                                                               ");
        sb.append(LF);
        sb.append(" * Copyright (c) 2009, ACME Ltda. Todos os direitos reservados.                  ");
        sb.append(LF);
        sb.append(" *                                                                               ");
        sb.append(LF);
        sb.append(" * Os Programas desta Aplica\ufffd\ufffdo (que incluem tanto o software quanto a sua       ");
        sb.append(LF);
        sb.append(" * documenta\ufffd\ufffdo) cont\ufffdm informa\ufffd\ufffdes propriet\ufffdrias da ACME Ltda; eles s\ufffdo         ");
        sb.append(LF);
        sb.append(" * licenciados de acordo com um contrato de licen\ufffda contendo restri\ufffd\ufffdes de uso e ");
        sb.append(LF);
        sb.append(" * confidencialidade, e s\ufffdo tamb\ufffdm protegidos pela Lei 9609/98 e 9610/98,        ");
        sb.append(LF);
        sb.append(" * respectivamente Lei do Software e Lei dos Direitos Autorais. Engenharia       ");
        sb.append(LF);
        sb.append(" * reversa, descompila\ufffd\ufffdo e desmontagem dos programas s\ufffdo proibidos. Nenhuma     ");
        sb.append(LF);
        sb.append(" * parte destes programas pode ser reproduzida ou transmitida de nenhuma forma e ");
        sb.append(LF);
        sb.append(" * por nenhum meio, eletr\ufffdnico ou mec\ufffdnico, por motivo algum, sem a permiss\ufffdo    ");
        sb.append(LF);
        sb.append(" * escrita da ACME Ltda.                                                         ");
        sb.append(LF);
        sb.append(" *                                                                               ");
        sb.append(LF);
        sb.append(" */                                                                              ");
        sb.append(LF);
        sb.append("*******************************************************************************/ ");
        sb.append(LF);
        return sb.toString();
    }
    
}

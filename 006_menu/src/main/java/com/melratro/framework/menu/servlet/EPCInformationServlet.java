/*
 * Answers a request about a resource with a small XML document of EPC flags. It URL-decodes the
 * resource parameter and asks a MenuServiceDelegate for a map of flags. It writes the appc, dpc,
 * upc and permission entries as elements and sends the document as uncacheable text/xml. One
 * delegate instance, created with the servlet, serves every request.
 */
package com.melratro.framework.menu.servlet;

import com.melratro.framework.menu.service.MenuServiceDelegate;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class EPCInformationServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(EPCInformationServlet.class);
    private MenuServiceDelegate service = new MenuServiceDelegate(false, false);
    
    public EPCInformationServlet() {
    	
    }
    
    /**
     * Overriding service means GET, POST and every other HTTP method get this same response.
     */
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
    	
    	String program = req.getParameter("resource");
    	Map<String,Boolean> result = null;
    	
    	if (program != null) {
    		// A missing parameter skips decoding and is passed on to getEPCProgram as null.
    		program = URLDecoder.decode(program, "UTF-8");
    	}
    	
    	log.debug("Program: " + program);
    	result = service.getEPCProgram(program);
    	
		StringBuffer xmlResponse = new StringBuffer();
		xmlResponse.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xmlResponse.append("<epc>");
		// The map must be non-null here; a key absent from it is written as the text null inside
		// its element.
		xmlResponse.append("<appc>"+result.get("appc")+"</appc>");		
		xmlResponse.append("<dpc>"+result.get("dpc")+"</dpc>");		
		xmlResponse.append("<upc>"+result.get("upc")+"</upc>");		
		xmlResponse.append("<permission>"+result.get("permission")+"</permission>");		
		xmlResponse.append("</epc>");
		
		res.setContentType("text/xml"); 
		res.setHeader("Cache-Control", "no-cache");
		res.setHeader("Pragma", "no-cache");
		res.setDateHeader("Expires", 0);
		res.setHeader("Cache-Control", "no-store");
		
		log.debug("Result: " + xmlResponse.toString());
		
		PrintWriter out = res.getWriter();
		out.print(xmlResponse.toString());
		// The writer is flushed and closed, completing the response body.
		out.flush();
		out.close();
    }

}

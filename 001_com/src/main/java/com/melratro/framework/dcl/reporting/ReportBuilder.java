/*
 * Runs one report and writes the output file in the user's folder under report.dir. It flattens
 * the filter groups and extra parameters into text lines and passes them, with the report and
 * origin, to ReportRenderer.render. It then returns a map with the file name, the report and those
 * lines.
 */
package com.melratro.framework.dcl.reporting;

import com.melratro.framework.dcl.util.PropertyUtil;
import com.melratro.framework.ui.component.search.ConditionValue;
import com.melratro.framework.ui.component.search.GroupValue;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.report.ReportRenderer;

/**
 * Executa um relatorio com os filtros informados e grava o resultado na pasta do usuario em
 * report.dir/users/&lt;usuario&gt;/. O nome do arquivo e o informado ou o nome do relatorio com
 * extensao .pdf.
 */
public class ReportBuilder {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Map executeReport(String report, String user, Collection filters, String origin, Map parameters, String fileName)
			throws Exception {
		// With no file name, the file name is the text after the last slash plus .pdf, so
		// crm/sales gives sales.pdf; with no slash, lastIndexOf is -1 and the whole name is kept.
		String reportName = fileName != null && !fileName.isEmpty() ? fileName
				: report.substring(report.lastIndexOf('/') + 1) + ".pdf";

		List<String> lines = new ArrayList<String>();
		for (Object group : filters) {
			StringBuilder line = new StringBuilder();
			for (Object condition : ((GroupValue) group).getConditions()) {
				ConditionValue value = (ConditionValue) condition;
				// Each group becomes one line, its conditions joined by and, e.g. city = Recife
				// and state = PE; a group with no conditions still adds an empty line.
				line.append(line.length() > 0 ? " and " : "").append(value.getId()).append(" = ").append(value.getValue());
			}
			lines.add(line.toString());
		}
		// Parameters follow the filter lines, one name: value line each, in the map's key order.
		for (Object name : parameters.keySet()) {
			lines.add(name + ": " + parameters.get(name));
		}

		File output = new File(PropertyUtil.getInstance().getProperty("report.dir") + "/users/" + user + "/" + reportName);
		ReportRenderer.render(report, origin, lines, output);

		Map result = new HashMap();
		result.put("reportName", reportName);
		result.put("report", report);
		result.put("filters", lines);
		return result;
	}
}

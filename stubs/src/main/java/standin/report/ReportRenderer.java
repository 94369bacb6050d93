/* Stand-in for the report renderer (a rendering engine that can't be had here): it renders the report design
 * <report>.rptdesign of the folder named by the setting report.designs.dir as plain text, with its origin and filters,
 * to the output file. Without a design there is nothing to render and no output is written. */
package standin.report;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import standin.Settings;

public class ReportRenderer {

    public static boolean render(String report, String origin, List<String> filters, File output) throws IOException {
        File design = new File(Settings.file("report.designs.dir"), report + ".rptdesign");
        if (!design.isFile()) {
            return false;
        }
        output.getParentFile().mkdirs();
        StringBuilder text = new StringBuilder(new String(Files.readAllBytes(design.toPath()), StandardCharsets.UTF_8).trim())
                .append(" (").append(origin).append(")\n");
        for (String filter : filters) {
            text.append(filter).append('\n');
        }
        Files.write(output.toPath(), text.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }
}

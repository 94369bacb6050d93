/* Part of the AppServer stand-in: a program of the /prg protocol (INPUT longchar request, OUTPUT longchar answer).
 * It answers with the request's payload (or, for an empty one, the request's path and query parameters), gives back
 * an uploaded file as a download, and answers an "exception" object of the payload ({"status", "message"}) in the
 * #EXCEPTION form. Any other call is a program that can't be found. */
package standin.appserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.progress.open4gl.Open4GLException;
import com.progress.open4gl.RunTime4GLErrorException;
import com.progress.open4gl.dynamicapi.ParameterSet;

public class JsonProgram extends Program {
    private final String name;

    public JsonProgram(String name) {
        this.name = name;
    }

    @Override
    public void main(ParameterSet parameters) throws Open4GLException {
        if (parameters.size() != 2 || parameters.getType(1) != 39 || parameters.getType(2) != 39) {
            throw new RunTime4GLErrorException("** \"" + name + "\" was not found.");
        }
        JsonObject request = JsonParser.parseString(String.valueOf(parameters.getValue(1))).getAsJsonObject();
        JsonObject payload = request.has("payload") ? request.getAsJsonObject("payload") : new JsonObject();
        JsonArray files = request.getAsJsonArray("multiPartFile");
        JsonObject answer = new JsonObject();
        if (payload.has("exception")) {
            JsonObject exception = payload.getAsJsonObject("exception");
            parameters.setOutput(2, "#EXCEPTION\nSTATUS=" + exception.get("status").getAsString() + "\nMESSAGE="
                    + exception.get("message").getAsString() + "\n");
            return;
        }
        if (files != null && files.size() > 0) {
            JsonObject upload = files.get(0).getAsJsonObject();
            JsonObject file = new JsonObject();
            file.add("DN_File", upload.get("content"));
            file.add("FN_File", upload.get("fileName"));
            file.add("MT_File", upload.get("contentType"));
            JsonObject download = new JsonObject();
            download.add("file", file);
            JsonObject headers = new JsonObject();
            headers.addProperty("Content-Type", "application/octet-stream");
            answer.add("payload", download);
            answer.add("headers", headers);
        } else {
            if (payload.size() == 0) {
                payload.add("pathParams", request.get("pathParams"));
                payload.add("queryParams", request.get("queryParams"));
            }
            answer.add("payload", payload);
            answer.addProperty("status", 200);
        }
        parameters.setOutput(2, answer.toString());
    }
}

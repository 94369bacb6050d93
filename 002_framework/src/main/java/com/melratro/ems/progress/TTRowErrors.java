package com.melratro.ems.progress;

import com.progress.open4gl.ProResultSet;

import java.sql.SQLException;

/**
 * One row of the ERP's RowErrors temp-table.
 */
public class TTRowErrors {

    private String tt_rowerrors_ErrorDescription;

    private String tt_rowerrors_ErrorHelp;

    /** Reads the current row of the result set. */
    public void setData(ProResultSet resultSet) throws SQLException {
        this.tt_rowerrors_ErrorDescription = resultSet.getString("ErrorDescription");
        this.tt_rowerrors_ErrorHelp = resultSet.getString("ErrorHelp");
    }

    public String getTt_rowerrors_ErrorDescription() {
        return tt_rowerrors_ErrorDescription;
    }

    public String getTt_rowerrors_ErrorHelp() {
        return tt_rowerrors_ErrorHelp;
    }
}

/*
 * Checks the employee master screen, where names are stored in Pnationality, with one scenario run
 * once offline and once online. The scenario steps through EmployeeMasterActivity in a fixed
 * order: empty-name refusal, add, case-blind duplicate refusal, edit mode with pick, rename, and
 * delete. Each step relies on the rows and form state the step before leaves behind.
 */
package com.dortaro.posipos;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class EmployeeMasterTest extends MastersTestSupport {

    @Test
    public void offlineAddEditRenameDelete() throws Exception {
        offline();
        employees();
    }

    @Test
    public void onlineAddEditRenameDelete() throws Exception {
        online();
        employees();
    }

    /** Next id, add, duplicate refused (any case), pick, rename, delete; an empty name is refused first. */
    private void employees() throws Exception {
        // The empty save comes first so the refusal is checked while the table is still empty.
        EmployeeMasterActivity emp = master("onEmployees");
        click(emp, R.id.bt_save);
        assertError(emp, R.id.et_e_name, "Enter Employee Name");
        assertEquals("1", text(emp, R.id.et_empID));
        type(emp, R.id.et_e_name, "Ravi");
        click(emp, R.id.bt_save);
        assertEquals("Employee Added Successfully", answer());
        assertEquals("1|Ravi", row("select id, name from Pnationality"));
        assertEquals("2", text(emp, R.id.et_empID));

        // "RAVI" is refused against "Ravi", so the name check ignores case.
        type(emp, R.id.et_e_name, "RAVI");
        click(emp, R.id.bt_save);
        assertEquals("Employee Already exist", answer());

        click(emp, R.id.bt_edit);
        // Picking the name loads its stored id 1 back into the id field.
        pick(emp, R.id.auto_e_name, "Ravi");
        assertEquals("1", text(emp, R.id.et_empID));
        type(emp, R.id.et_e_name, "Ravi K");
        click(emp, R.id.bt_save);
        assertEquals("Employee details Updated Successfully", answer());
        assertEquals("1|Ravi K", row("select id, name from Pnationality"));

        pick(emp, R.id.auto_e_name, "Ravi K");
        click(emp, R.id.bt_del);
        // Delete raises a prompt first; this answer() handles it and the next reads the result.
        answer();
        assertEquals("Employee Deletion was successful", answer());
        assertNull(row("select id from Pnationality"));
    }
}

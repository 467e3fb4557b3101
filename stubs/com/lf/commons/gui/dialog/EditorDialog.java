// Stand-in for the maker's com.lf.commons library, which no registry serves.
package com.lf.commons.gui.dialog;

import com.lf.commons.db.DbConnector;
import com.lf.commons.db.DbRecord;
import com.lf.commons.db.SqlHelper;

import java.awt.BorderLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * A modal dialog that edits records of one table, one row a record. Rows whose row state is not
 * in the dialog's row state are read-only, and so is the key. OK writes the changed records back
 * and gives 1, Cancel or closing gives 2, records that could not be loaded or a failed save give -1.
 */
public class EditorDialog extends JDialog {

	private final String table;
	private final String key;
	private final DbConnector conn;
	private final TreeSet<Integer> changed = new TreeSet<>();
	private final Vector<DbRecord> result = new Vector<>();
	private List<DbRecord> records;
	private int rowState;
	private int code;

	public EditorDialog(String table, String key, DbConnector conn) {
		this.table = table;
		this.key = key;
		this.conn = conn;
		setTitle(table);
		setModal(true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	public void setRowState(int rowState) {
		this.rowState = rowState;
	}

	public void setRecords(List<DbRecord> records) {
		this.records = records;
	}

	public Vector<DbRecord> getResult() {
		return result;
	}

	public int showDialog() {
		if(records == null)
			return -1;
		final String[] columns = records.isEmpty() ? new String[0] : records.get(0).keySet().toArray(new String[0]);
		final String stateColumn = Arrays.stream(columns).filter(c -> c.endsWith("ROWSTATE")).findFirst().orElse(null);
		final JTable grid = new JTable(new AbstractTableModel() {
			public int getRowCount() { return records.size(); }
			public int getColumnCount() { return columns.length; }
			public String getColumnName(int col) { return columns[col]; }
			public Object getValueAt(int row, int col) { return records.get(row).get(columns[col]); }
			public boolean isCellEditable(int row, int col) {
				final Object state = records.get(row).get(stateColumn);
				return !columns[col].equals(key) && SqlHelper.rowStates(rowState).contains("'" + state + "'");
			}
			public void setValueAt(Object value, int row, int col) {
				records.get(row).put(columns[col], value);
				changed.add(row);
			}
		});
		final JButton ok = new JButton("OK");
		final JButton cancel = new JButton("Cancel");
		ok.addActionListener(e -> {
			if(grid.isEditing())
				grid.getCellEditor().stopCellEditing();
			code = save();
			dispose();
		});
		cancel.addActionListener(e -> dispose());
		final JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		add(new JScrollPane(grid));
		add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(null);
		code = 2;
		setVisible(true);
		return code;
	}

	// Updates every changed record by its key in one transaction.
	private int save() {
		final Connection jdbc = conn.getConnection();
		try {
			jdbc.setAutoCommit(false);
			for(int row: changed) {
				final DbRecord record = records.get(row);
				final String[] columns = record.keySet().stream().filter(c -> !c.equals(key)).toArray(String[]::new);
				final String sql = "update " + table + " set " + String.join("=?, ", columns) + "=? where " + key + "=?";
				try (PreparedStatement st = jdbc.prepareStatement(sql)) {
					for(int i = 0; i < columns.length; i++)
						st.setObject(i + 1, record.get(columns[i]));
					st.setObject(columns.length + 1, record.get(key));
					st.executeUpdate();
				}
			}
			jdbc.commit();
			changed.forEach(row -> result.add(records.get(row)));
			return 1;
		} catch (SQLException ex) {
			ex.printStackTrace();
			try {
				jdbc.rollback();
			} catch (SQLException rex) {
				rex.printStackTrace();
			}
			return -1;
		} finally {
			try {
				jdbc.setAutoCommit(true);
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
		}
	}
}

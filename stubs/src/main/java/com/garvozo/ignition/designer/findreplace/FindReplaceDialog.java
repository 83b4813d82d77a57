// Stand-in for the host platform's Find/Replace dialog (see README, stubs/).
package com.garvozo.ignition.designer.findreplace;

import com.garvozo.ignition.designer.model.DesignerContext;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

/**
 * Edit &gt; Find/Replace: find text over the registered search providers, list the hits with
 * location and property, replace in the selected hits or all of them; a double-click locates a hit.
 */
public class FindReplaceDialog extends JDialog {

    private final DesignerContext context;
    private final JTextField findField = new JTextField(30);
    private final JTextField replaceField = new JTextField(30);
    private final JCheckBox matchCase = new JCheckBox("Match case");
    private final JLabel status = new JLabel(" ");
    private final DefaultTableModel model = new DefaultTableModel(new Object[]{"Location", "Property", "Text"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private final JTable table = new JTable(model);
    private List<SearchObject> hits = new ArrayList<>();

    public FindReplaceDialog(Frame owner, DesignerContext context) {
        super(owner, "Find/Replace", false);
        this.context = context;
        JPanel form = new JPanel(new MigLayout("wrap 3", "[][grow, fill][]"));
        form.add(new JLabel("Find:"));
        form.add(findField);
        JButton find = new JButton("Find");
        form.add(find, "growx");
        form.add(new JLabel("Replace with:"));
        form.add(replaceField);
        JButton replace = new JButton("Replace");
        form.add(replace, "growx");
        form.add(matchCase, "skip 1");
        JButton replaceAll = new JButton("Replace All");
        form.add(replaceAll, "growx");
        add(form, BorderLayout.NORTH);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(status, BorderLayout.SOUTH);

        find.addActionListener(e -> search());
        findField.addActionListener(e -> search());
        replace.addActionListener(e -> {
            List<String> keys = new ArrayList<>();
            for (int row : table.getSelectedRows()) {
                keys.add(FindReplace.key(hits.get(row)));
            }
            replaced(FindReplace.replace(context, findField.getText(), replaceField.getText(),
                matchCase.isSelected(), keys));
        });
        replaceAll.addActionListener(e -> replaced(FindReplace.replaceAll(context, findField.getText(),
            replaceField.getText(), matchCase.isSelected())));
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && row >= 0) {
                    hits.get(row).locate();
                }
            }
        });
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                context.getSearchProviders().forEach(SearchProvider::notifySearchClosed);
            }
        });
        getRootPane().registerKeyboardAction(e -> dispose(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(720, 420);
        setLocationRelativeTo(owner);
    }

    private void search() {
        hits = FindReplace.find(context, findField.getText(), matchCase.isSelected(), status::setText);
        model.setRowCount(0);
        for (SearchObject hit : hits) {
            String text = hit.getText().replaceAll("\\s+", " ");
            model.addRow(new Object[]{hit.getLocation(), hit.getPropertyName(),
                text.length() > 120 ? text.substring(0, 120) + "..." : text});
        }
    }

    private void replaced(int count) {
        search();
        status.setText(count + " replaced, " + hits.size() + " found");
    }
}

// Stand-in for the host platform's recently modified resources table (see README, stubs/).
package com.garvozo.ignition.designer.workspacewelcome;

import com.garvozo.ignition.common.resourcecollection.Resource;
import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.common.resourcecollection.ResourceType;
import com.garvozo.ignition.designer.model.DesignerContext;
import com.garvozo.ignition.designer.model.DesignerProject;

import java.awt.BorderLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The resources of a type, most recently changed first (unsaved ones on top); a double-click opens
 * one.
 */
public class RecentlyModifiedTablePanel extends JPanel {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        .withZone(ZoneId.systemDefault());

    private final DesignerContext context;
    private final ResourceType type;
    private final DefaultTableModel model = new DefaultTableModel(new Object[]{"Name", "Path", "Modified"}, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };
    private List<ResourcePath> rows = List.of();

    public RecentlyModifiedTablePanel(DesignerContext context, ResourceType type, String nouns,
                                      Consumer<ResourcePath> open) {
        super(new BorderLayout());
        this.context = context;
        this.type = type;
        setBorder(BorderFactory.createTitledBorder("Recently Modified " + nouns));
        JTable table = new JTable(model);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int row = table.rowAtPoint(e.getPoint());
                if (e.getClickCount() == 2 && row >= 0) {
                    open.accept(rows.get(row));
                }
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);
        refresh();
        context.getProject().addChangeListener(this::refresh);
    }

    /**
     * Reads the list again from the project.
     */
    public void refresh() {
        DesignerProject project = context.getProject();
        record Row(ResourcePath path, Optional<Instant> modified) {
        }
        List<Row> list = project.getResourcesOfType(type).stream()
            .filter(r -> !r.isFolder())
            .map(Resource::getResourcePath)
            .map(p -> new Row(p, project.getLastModified(p)))
            .sorted(Comparator.comparing((Row r) -> r.modified().orElse(Instant.MAX)).reversed())
            .toList();
        model.setRowCount(0);
        for (Row row : list) {
            model.addRow(new Object[]{row.path().getName(), row.path().getFolderPath(),
                row.modified().map(TIME::format).orElse("unsaved")});
        }
        rows = list.stream().map(Row::path).toList();
    }
}

// Stand-in for the host platform's resource builder panel (see README, stubs/).
package com.garvozo.ignition.designer.workspacewelcome;

import com.garvozo.ignition.common.resourcecollection.ResourcePath;
import com.garvozo.ignition.designer.model.DesignerContext;

import java.awt.FlowLayout;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A button per delegate: a click makes the resource in the folder and hands its path to the
 * callback.
 */
public class ResourceBuilderPanel extends JPanel {

    public ResourceBuilderPanel(DesignerContext context, String noun, ResourcePath parent,
                                List<ResourceBuilderDelegate> delegates, Consumer<ResourcePath> onCreated) {
        super(new FlowLayout(FlowLayout.LEFT, 12, 8));
        setBorder(BorderFactory.createTitledBorder("New " + noun));
        for (ResourceBuilderDelegate delegate : delegates) {
            JButton button = new JButton(delegate.getDisplayName(), delegate.getIcon());
            button.setVerticalTextPosition(SwingConstants.BOTTOM);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
            button.addActionListener(e -> delegate.createResource(context, parent).ifPresent(onCreated));
            add(button);
        }
    }
}

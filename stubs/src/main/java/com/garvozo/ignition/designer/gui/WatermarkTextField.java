// Stand-in for the host platform's watermark text field (see README, stubs/).
package com.garvozo.ignition.designer.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * A text field that shows a grey hint while it is empty and has no focus.
 */
public class WatermarkTextField extends JTextField {

    private String watermarkText = "";

    public WatermarkTextField() {
        addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                repaint();
            }

            @Override
            public void focusLost(FocusEvent e) {
                repaint();
            }
        });
    }

    public void setWatermarkText(String text) {
        watermarkText = text == null ? "" : text;
        setToolTipText(watermarkText.isEmpty() ? null : watermarkText);
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (getText().isEmpty() && !isFocusOwner() && !watermarkText.isEmpty()) {
            Insets insets = getInsets();
            g.setColor(Color.GRAY);
            g.setFont(getFont());
            int baseline = insets.top + (getHeight() - insets.top - insets.bottom
                + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2;
            g.drawString(watermarkText, insets.left + 2, baseline);
        }
    }
}

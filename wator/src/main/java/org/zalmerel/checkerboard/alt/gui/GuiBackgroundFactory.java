package org.zalmerel.checkerboard.alt.gui;

import javafx.scene.Node;

import org.zalmerel.checkerboard.BackgroundFactory;

/**
 * JavaFX background factory specialization.
 */
public interface GuiBackgroundFactory extends BackgroundFactory<Node> {}

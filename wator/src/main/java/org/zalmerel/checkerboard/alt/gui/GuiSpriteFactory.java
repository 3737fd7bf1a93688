package org.zalmerel.checkerboard.alt.gui;

import javafx.scene.Node;

import org.zalmerel.checkerboard.SpriteFactory;

/**
 * JavaFX sprite factory specialization.
 */
public interface GuiSpriteFactory<S> extends SpriteFactory<Node, S, GuiCheckerboardViewer<?, S>> {

	/** {@inheritDoc}. */
	@Override
	Node create( S aSprite, GuiCheckerboardViewer<?, S> aCheckerboard );
}

package org.zalmerel.checkerboard.alt.tui;

import com.googlecode.lanterna.TextCharacter;

import org.zalmerel.checkerboard.SpriteFactory;

/**
 * TUI sprite factory specialization.
 */
@FunctionalInterface
public interface TuiSpriteFactory<S> extends SpriteFactory<TextCharacter, S, TuiCheckerboardViewer<?, S>> {}

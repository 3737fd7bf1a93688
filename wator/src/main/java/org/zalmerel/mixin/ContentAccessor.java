package org.zalmerel.mixin;

/** Mixes in access to a content. */
public interface ContentAccessor<T> {

	/** A builder that takes a content. */
	interface ContentBuilder<T, B extends ContentBuilder<T, B>> {

		/** Sets the content. */
		B withContent( T aContent );
	}
}

/*
 * Groups small callback interfaces as static nested types, one or a few methods each, for dismiss,
 * index, item, page, range, ready and lifecycle events.
 */
package com.dalnefen.listener;

public class Listeners {
    public static interface DismissListener {
        void onDismiss();
    }

    public static interface IndexListener {
        void onIndexChanged(int index);
    }
    public static interface ItemListener {
        void onItemSelected(int what, String tag, int delayed);
    }

    public static interface PageListener {
        /**
         * Interface fields are implicitly static and final, so this is a shared constant.
         */
        public int DEFAULT_STATE = 1;

        void onPageSelected(int position);
    }

    public static interface RangeListener {
        public void onRangeChanged(int selectionState, int selectedCount);

        public void onToggled(boolean isOpened);
    }
    
	public static interface ReadyListener {
		public void onReady();
	}

	public static interface LifecycleListener {
		public void onOpen();

		public void onClose();

		public void onRetry();
	}
}

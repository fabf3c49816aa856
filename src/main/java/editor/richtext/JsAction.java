package editor.richtext;

import kotlin.jvm.internal.Intrinsics;

/**
 * The result of converting a user action into a JavaScript action.
 */
public abstract class JsAction {
    public JsAction() {
    }

    /**
     * Indicates that JavaScript code to run has been successfully constructed.
     */
    public static final class PasteJsCodeAction extends JsAction {
        public final PasteAction action;

        public PasteJsCodeAction(PasteAction pasteAction) {
            super();
            Intrinsics.checkNotNullParameter(pasteAction, "action");
            this.action = pasteAction;
        }

        @Override
        public boolean equals(Object obj) {
            // Equal when it is the same object, or another PasteJsCodeAction whose action
            // Intrinsics.areEqual accepts as matching.
            if (this != obj) {
                if (!(obj instanceof PasteJsCodeAction) || !Intrinsics.areEqual(this.action, ((PasteJsCodeAction) obj).action)) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public int hashCode() {
            PasteAction pasteAction = this.action;
            if (pasteAction != null) {
                return pasteAction.hashCode();
            }
            return 0;
        }

        @Override
        public String toString() {
            return "PasteJsCode(action=" + this.action + ")";
        }
    }

    /**
     * Indicates that no JavaScript code should be run.
     */
    public static final class NoOpAction extends JsAction {

        /**
         * NoOpAction has no fields, so this one shared object serves every paste that produces no
         * script.
         */
        public static final NoOpAction instance = new NoOpAction();

        public NoOpAction() {
            super();
        }
    }
}

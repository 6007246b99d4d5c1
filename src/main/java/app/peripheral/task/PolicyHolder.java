package app.peripheral.task;

/** Stand-in for androidx.fragment's FragmentStrictMode.Policy, whose listener Java can't reach. */
final class PolicyHolder {
    interface Listener {
        void onViolation();
    }

    static final class Policy {
        public final Listener listener;

        Policy(Listener listener) {
            this.listener = listener;
        }
    }
}

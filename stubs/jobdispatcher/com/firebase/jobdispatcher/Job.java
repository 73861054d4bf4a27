// Stand-in for Firebase JobDispatcher's Job and Job.Builder (com.firebase.jobdispatcher.Job); the builder takes both the real setter names and the ones the code uses (a/b/j).
package com.firebase.jobdispatcher;

public final class Job {

    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final boolean replaceCurrent;
    final JobTrigger trigger;
    final int[] constraints;
    final int lifetime;
    final x retryStrategy;

    private Job(Builder b) {
        this.service = b.service;
        this.tag = b.tag;
        this.recurring = b.recurring;
        this.replaceCurrent = b.replaceCurrent;
        this.trigger = b.trigger;
        this.constraints = b.constraints;
        this.lifetime = b.lifetime;
        this.retryStrategy = b.retryStrategy;
    }

    public String getTag() {
        return tag;
    }

    public static final class Builder {

        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private boolean replaceCurrent;
        private JobTrigger trigger;
        private int[] constraints = new int[0];
        private int lifetime = 1;
        private x retryStrategy = x.a;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        /** setService. */
        public Builder a(Class<? extends JobService> service) {
            return setService(service);
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        /** setTag. */
        public Builder a(String tag) {
            return setTag(tag);
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        /** setRecurring. */
        public Builder b(boolean recurring) {
            return setRecurring(recurring);
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        /** setReplaceCurrent. */
        public Builder a(boolean replaceCurrent) {
            return setReplaceCurrent(replaceCurrent);
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        /** setTrigger. */
        public Builder a(JobTrigger trigger) {
            return setTrigger(trigger);
        }

        public Builder setConstraints(int... constraints) {
            this.constraints = constraints == null ? new int[0] : constraints.clone();
            return this;
        }

        /** setConstraints. */
        public Builder a(int[] constraints) {
            return setConstraints(constraints);
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        /** setLifetime. */
        public Builder a(int lifetime) {
            return setLifetime(lifetime);
        }

        public Builder setRetryStrategy(x retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        /** setRetryStrategy. */
        public Builder a(x retryStrategy) {
            return setRetryStrategy(retryStrategy);
        }

        /**
         * Only a missing service or tag is rejected here, with IllegalStateException. The real
         * builder runs the dispatcher's validator and throws its ValidationException for any
         * invalid field, such as a bad trigger.
         */
        public Job build() {
            if (service == null) {
                throw new IllegalStateException("a job needs a service");
            }
            if (tag == null || tag.length() == 0) {
                throw new IllegalStateException("a job needs a tag");
            }
            return new Job(this);
        }

        /** build. */
        public Job j() {
            return build();
        }
    }
}

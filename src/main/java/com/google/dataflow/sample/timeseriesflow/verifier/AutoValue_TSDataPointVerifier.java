/*
 * Holds one immutable boolean flag, with value-based equality and hashing, and a mutable builder
 * that refuses to build until the flag has been set; toBuilder seeds a builder with the current
 * value so a modified copy can be made.
 */
package com.google.dataflow.sample.timeseriesflow.verifier;

final class AutoValue_TSDataPointVerifier extends TSDataPointVerifier {

  private final boolean allowIncorrectTimeMismatch;

  private AutoValue_TSDataPointVerifier(boolean allowIncorrectTimeMismatch) {
    this.allowIncorrectTimeMismatch = allowIncorrectTimeMismatch;
  }

  @Override
  public boolean getAllowIncorrectTimeMismatch() {
    return allowIncorrectTimeMismatch;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) return true;
    // Equality accepts any TSDataPointVerifier and compares through its getter, not only instances
    // of this class.
    if (o instanceof TSDataPointVerifier) {
      TSDataPointVerifier that = (TSDataPointVerifier) o;
      return allowIncorrectTimeMismatch == that.getAllowIncorrectTimeMismatch();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1;
    h *= 1000003;
    // These are Boolean.hashCode's constants, so the hash is 1000003 XOR 1231 when true, XOR 1237
    // when false.
    h ^= allowIncorrectTimeMismatch ? 1231 : 1237;
    return h;
  }

  @Override
  public TSDataPointVerifier.Builder toBuilder() {
    return new AutoValue_TSDataPointVerifier.Builder(this);
  }

  static final class Builder extends TSDataPointVerifier.Builder {
    /**
     * Boxed so that null means the flag was never set, which build rejects.
     */
    private Boolean allowIncorrectTimeMismatch;

    Builder() {}

    private Builder(TSDataPointVerifier source) {
      this.allowIncorrectTimeMismatch = source.getAllowIncorrectTimeMismatch();
    }

    @Override
    public TSDataPointVerifier.Builder setAllowIncorrectTimeMismatch(boolean allowIncorrectTimeMismatch) {
      this.allowIncorrectTimeMismatch = allowIncorrectTimeMismatch;
      return this;
    }

    @Override
    public TSDataPointVerifier build() {
      // Collects the names of every unset property so one exception reports them all.
      String missing = "";
      if (this.allowIncorrectTimeMismatch == null) {
        missing += " allowIncorrectTimeMismatch";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_TSDataPointVerifier(
          this.allowIncorrectTimeMismatch);
    }
  }

}

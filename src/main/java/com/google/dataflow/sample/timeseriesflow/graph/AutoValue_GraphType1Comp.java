/*
 * Immutable GraphType1Comp holding one GenerateComputations, with toString, equals and hashCode
 * all based on that single field. The constructor is private, so instances come only from the
 * nested Builder. The Builder rejects a null value at once and refuses to build until the field is
 * set, so every built instance holds a non-null field and equals and hashCode can dereference it.
 */
package com.google.dataflow.sample.timeseriesflow.graph;

final class AutoValue_GraphType1Comp extends GraphType1Comp {

  private final GenerateComputations generateComputations;

  private AutoValue_GraphType1Comp(GenerateComputations generateComputations) {
    this.generateComputations = generateComputations;
  }

  @Override
  public GenerateComputations getGenerateComputations() {
    return generateComputations;
  }

  @Override
  public String toString() {
    return "GraphType1Comp{"
        + "generateComputations=" + generateComputations
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any GraphType1Comp, not only this class, and compares through the getter.
    if (o instanceof GraphType1Comp) {
      GraphType1Comp that = (GraphType1Comp) o;
      return this.generateComputations.equals(that.getGenerateComputations());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Seeds with 1, multiplies by 1000003, then XORs the field's hash; for a field hash of 5 this
    // gives 1000003 ^ 5 = 1000006.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= generateComputations.hashCode();
    return h$;
  }

  static final class Builder extends GraphType1Comp.Builder {
    private GenerateComputations generateComputations;
    @Override
    public GraphType1Comp.Builder setGenerateComputations(GenerateComputations generateComputations) {
      if (generateComputations == null) {
        throw new NullPointerException("Null generateComputations");
      }
      this.generateComputations = generateComputations;
      return this;
    }
    @Override
    public GraphType1Comp build() {
      // Collects the names of unset properties, each with a leading space, so the message reads
      // "Missing required properties: generateComputations".
      String missing = "";
      if (this.generateComputations == null) {
        missing += " generateComputations";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_GraphType1Comp(generateComputations);
    }
  }

}

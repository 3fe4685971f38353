/**
 * Both tables are filled once at class load. srgbToLinear has 256 entries: it scales i/255 through
 * the sRGB curve (divide by 12.92 at or below 0.040449936, else ((v + 0.055) / 1.055)^2.4), then
 * rounds and clamps to 0–4095. linearToSrgb has 4096 entries and applies the reverse curve to
 * i/4095, scaled to 0–255. For example, sRGB 10 gives 0.03922 / 12.92 * 4095 ≈ 12.43, stored as
 * 12. Linear 12 gives 0.00293 * 12.92 * 255 ≈ 9.65, stored as 10.
 */
public class GammaTables
{
  // Lookup tables between 8-bit sRGB and 12-bit linear values.
  public static int[] srgbToLinear = buildSrgbToLinear();
  public static int[] linearToSrgb = buildLinearToSrgb();

  private static int[] buildSrgbToLinear() {
    int[] table = new int[256];
    double offset = 0.055D;
    for (int i = 0; i < table.length; i++) {
      double srgbValue = i / 255.0D;
      double linearValue =
          (srgbValue <=
           0.040449936) ?
                                (srgbValue /
                                             12.92) : Math.
          pow((srgbValue + offset) / (1.0D + offset),
              2.4);
      int scaledValue = (int)Math.round(linearValue * 4095.0D);
      scaledValue = (int)Math.min(4095L,
                                              Math.max(0L, scaledValue));
      table[i] = scaledValue;
    }
    return table;
  }

  private static int[] buildLinearToSrgb() {
    int[] table = new int[4096];
    double offset = 0.055D;
    for (int i = 0; i < table.length; i++) {
      double linearValue = i / 4095.0D;
      double srgbValue =
          (linearValue <= 0.0031308) ?
                                               (12.92 *
                                                linearValue) : ((1.0D +
        offset) * Math.pow(linearValue, 0.4166666666666667) -
                                                              offset);
      int scaledValue = (int)Math.round(srgbValue * 255.0D);
      scaledValue = (int)Math.min(255L,
                                              Math.max(0L, scaledValue));
      table[i] = scaledValue;
    }
    return table;
  }
}

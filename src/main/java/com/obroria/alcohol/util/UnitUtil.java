/*
 * Converts alcohol readings into the unit chosen in settings, and converts dp to pixels. The unit
 * index is read from SettingsStore under key "mg/100mL" and the threshold index under key "2100",
 * both defaulting to 0. getDecimalFormat and getUnitScale map the unit index to a pattern and a
 * divisor. applyUnits uses them to fill the record's text and unit label and to rescale the shared
 * HexCommands.limitInUnit. Since that field is global, the limit held afterwards matches the unit
 * of the last call.
 */
package com.obroria.alcohol.util;

import android.content.Context;

import com.obroria.alcohol.R;
import com.obroria.alcohol.model.AlcoholRecord;

import java.text.DecimalFormat;

public class UnitUtil
{
  /**
   * Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
   * 0.5 = 5 px.
   */
  public static int dpToPx(Context paramContext, float paramFloat)
  {
    return (int)(paramFloat * paramContext.getResources().getDisplayMetrics().density + 0.5F);
  }

  public static AlcoholRecord applyUnits(Context paramContext, AlcoholRecord paramRecord)
  {
    int unitIndex = SettingsStore.getInt(paramContext, "mg/100mL", 0);
    // The stored index picks one of the five kNumbers strings; an index outside 0 to 4 makes
    // LinkedList.get throw.
    int kNumber = Integer.parseInt((String)HexCommands.kNumbers.get(SettingsStore.getInt(paramContext, "2100", 0)));
    // A null record is returned as is, and limitInUnit is left unchanged.
    if (paramRecord != null)
    {
      DecimalFormat localDecimalFormat = getDecimalFormat(paramContext);
      double scale = getUnitScale(paramContext);
      // Each call scales the 20 mg/100mL threshold afresh, so repeated calls do not compound.
      HexCommands.limitInUnit = 20.0D;
      // Cases 0 to 5 have the record format itself and scale the limit by 1/scale; case 3 has
      // scale 100, so the limit becomes 20 × 0.01 = 0.2. An index above 7 keeps the record's text
      // and unit but still resets the limit to 20.
      switch (unitIndex)
      {
      case 0:
        paramRecord.applyFormat(localDecimalFormat, scale);
        paramRecord.setUnit(paramContext.getResources().getString(R.string.setting_units_BAI));
        // Example: 20.0 becomes 0.02.
        HexCommands.limitInUnit *= 0.001;
        break;
      case 1:
        paramRecord.applyFormat(localDecimalFormat, scale);
        paramRecord.setUnit(paramContext.getResources().getString(R.string.setting_units_mg100mL));
        HexCommands.limitInUnit *= 1.0D;
        break;
      case 2:
        paramRecord.applyFormat(localDecimalFormat, scale);
        paramRecord.setUnit(paramContext.getResources().getString(R.string.setting_units_g100mL));
        HexCommands.limitInUnit *= 0.001;
        break;
      case 3:
        paramRecord.applyFormat(localDecimalFormat, scale);
        paramRecord.setUnit(paramContext.getResources().getString(R.string.setting_units_mgmL));
        HexCommands.limitInUnit *= 0.01;
        break;
      case 4:
        paramRecord.applyFormat(localDecimalFormat, scale);
        paramRecord.setUnit(paramContext.getResources().getString(R.string.setting_units_QIAN));
        HexCommands.limitInUnit *= 0.01;
        break;
      case 5:
        paramRecord.applyFormat(localDecimalFormat, scale);
        paramRecord.setUnit(paramContext.getResources().getString(R.string.setting_units_gL));
        HexCommands.limitInUnit *= 0.01;
        break;
      case 6:
        // The value is divided by the unit scale, then by the selected threshold over 10. Example:
        // kNumber = 2100 divides by 210.
        paramRecord.setValueText(localDecimalFormat.format(paramRecord.getValue() / scale / (kNumber / 10.0D)));
        paramRecord.setUnit(paramContext.getResources().getString(R.string.setting_units_mgL));
        // With kNumber = 2100 the limit becomes 20 / 210 ≈ 0.0952. A value of 42, with scale 1 for
        // this unit, shows as "0.200".
        HexCommands.limitInUnit /= kNumber / 10.0D;
        break;
      case 7:
        // Example: kNumber = 2100 divides by 2.1.
        paramRecord.setValueText(localDecimalFormat.format(paramRecord.getValue() / scale / (kNumber / 1000.0D)));
        paramRecord.setUnit(paramContext.getResources().getString(R.string.setting_units_ug100mL));
        // With kNumber = 2100 the limit becomes 20 / 2.1 ≈ 9.52, and a value of 42 shows as
        // "20.0".
        HexCommands.limitInUnit /= kNumber / 1000.0D;
        break;
      default:
        break;
      }
    }
    return paramRecord;
  }

  public static DecimalFormat getDecimalFormat(Context paramContext)
  {
    // The "0" pattern stays only for an index above 7, which then shows whole numbers.
    DecimalFormat localDecimalFormat = new DecimalFormat("0");
    switch (SettingsStore.getInt(paramContext, "mg/100mL", 0))
    {
    case 0:
    case 2:
    case 3:
    case 4:
    case 5:
    case 6:
      localDecimalFormat = new DecimalFormat("0.000");
      break;
    case 1:
    case 7:
      localDecimalFormat = new DecimalFormat("0.0");
      break;
    default:
      break;
    }
    return localDecimalFormat;
  }

  public static double getUnitScale(Context paramContext)
  {
    // Units 6 and 7 fall through to 1 here, so applyUnits divides their values by the kNumber term
    // alone.
    double d = 1.0D;
    switch (SettingsStore.getInt(paramContext, "mg/100mL", 0))
    {
	    case 0:
	    case 2:
	      d = 1000.0D;
	      break;
	    case 3:
	    case 4:
	    case 5:
	      d = 100.0D;
	      break;
	    case 1:
	    default:
	      d = 1.0D;
	      break;
    }
    return d;
  }

  /**
   * Gives the same divisors as getUnitScale for units 0 to 5, but fixed numbers for units 6 and 7,
   * where applyUnits uses kNumber instead.
   */
  public static double getUnitFactor(Context paramContext)
  {
    Integer.parseInt((String)HexCommands.kNumbers.get(SettingsStore.getInt(paramContext, "2100", 0)));
    double d = 1.0D;
    switch (SettingsStore.getInt(paramContext, "mg/100mL", 0))
    {
      case 0:
      case 2:
        d = 1000.0D;
        break;
      case 3:
      case 4:
      case 5:
        d = 100.0D;
        break;
      // Example: with kNumber = 2100, 200 is close to the 210 divisor applyUnits uses for this unit;
      // this factor does not read kNumber.
      case 6:
        d = 200.0D;
        break;
      case 7:
        d = 2.0D;
        break;
      case 1:
      default:
        d = 1.0D;
    }
    return d;
  }
}

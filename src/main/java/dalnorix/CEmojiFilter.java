package dalnorix;

import android.text.InputFilter;
import android.text.Spanned;

// ################################################
// 絵文字の入力を取り除くフィルタ
// ################################################
public class CEmojiFilter implements InputFilter
{
	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		StringBuilder kept = new StringBuilder();
		boolean removed = false;
		for (int i = start; i < end; )
		{
			int cp = Character.codePointAt(source, i);
			int len = Character.charCount(cp);
			if (isEmoji(cp))
			{
				removed = true;
			}
			else
			{
				kept.append(source, i, i + len);
			}
			i += len;
		}
		// null keeps the input as it is.
		return removed ? kept.toString() : null;
	}

	static boolean isEmoji(int cp)
	{
		int type = Character.getType(cp);
		return Character.isSupplementaryCodePoint(cp) && type == Character.OTHER_SYMBOL
				|| cp >= 0x2600 && cp <= 0x27BF
				|| cp == 0x200D || cp >= 0xFE00 && cp <= 0xFE0F
				|| type == Character.SURROGATE;
	}
}

/*
 * A click listener with no effect, for views whose clicks should do nothing.
 */
package tordalix.app.libs.auth.ui;

import android.view.View;

final class EmptyClickListener
	implements View.OnClickListener
{
	private EmailAuthDialog dialog;

	EmptyClickListener(EmailAuthDialog dialog)
	{
	}

	// Intentionally ignores clicks.
	@Override
	public final void onClick(View v)
	{
	}
}

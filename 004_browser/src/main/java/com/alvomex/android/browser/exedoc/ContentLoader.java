/*
 * Runnable that creates the parent activity's document controller, shows the splash, calls
 * load(0), keeps the splash up one more second, then dismisses it. Any exception finishes the
 * activity instead.
 */
package com.alvomex.android.browser.exedoc;

final class ContentLoader implements Runnable
{
    private JmmAppContenActivity parent;

    ContentLoader(JmmAppContenActivity parent)
    {
        this.parent = parent;
    }

    @Override
    public final void run()
    {
        try
        {
            parent.docController = new ExeDocController(parent, null);

            parent.showSplash();

            parent.docController.load(0);

            try
            {
                Thread.sleep(1000L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }

            parent.dismissSplash();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            parent.finish();
        }
    }
}

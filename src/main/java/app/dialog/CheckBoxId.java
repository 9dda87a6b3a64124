package app.dialog;

/**
 * Small helper class to wrap checkbox id.
 */
public final class CheckBoxId
{
    /**
     * The View id
     */
    public final int viewId;

    /**
     * Instantiates a new view id wrapper.
     *
     * @param id the id
     */
    public CheckBoxId(final int id)
    {
        // Holds a layout view id that the dialogs look up with findViewById.
        viewId = id;
    }
}

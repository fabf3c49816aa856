package email.folders;

public class MultiValueIndex<E extends Object>
{
    /**
     * Filled by FolderManager.putFolder, keyed by each folder's parent id.
     */
    public b.d.b.b.f_2<String, E> index = new b.d.b.b.f_2<>();
}

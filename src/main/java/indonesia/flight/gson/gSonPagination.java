/*
 * Holds paging counters: total found, offset, current page and last page.
 */
package indonesia.flight.gson;

public class gSonPagination
{
    public int total_found;
    public int offset;
    public int current_page;
    public int lastPage;
}

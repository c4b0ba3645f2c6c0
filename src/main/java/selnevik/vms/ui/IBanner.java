/*
 * Contract for a banner display: the banner list, the index of the shown banner, and its updater
 * thread.
 */
package selnevik.vms.ui;

import selnevik.vms.structs.DashboardBannersList;

public interface IBanner{

	public Thread getBannerUpdaterThread();
	public void setBannerUpdaterThread(Thread thr);
	public DashboardBannersList getBannersList();
	public int getDisplayedBannerIndex();
	public void setDisplayedBannerIndex(int currIndex);
}

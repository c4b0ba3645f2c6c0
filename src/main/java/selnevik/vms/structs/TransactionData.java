package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A purchase to report: the request that carries it to the provider (id.purchase) plus the
 * billing order id and whether the purchase has already been reported. Parcelled as the
 * VMSCRequest fields, then the order id, then the reported flag, so that it comes back out of a
 * Bundle as a TransactionData.
 */
public class TransactionData extends VMSCRequest {

	public static final Parcelable.Creator<TransactionData> CREATOR = new Parcelable.Creator<TransactionData>() {

		@Override
		public TransactionData createFromParcel(Parcel in) {
			return new TransactionData(in);
		}

		@Override
		public TransactionData[] newArray(int size) {
			return new TransactionData[size];
		}
	};

	private String orderId;
	private boolean reported;

	public TransactionData() {
		super();
		orderId = null;
		reported = false;
	}

	public TransactionData(Parcel in) {
		super(in);
		orderId = in.readString();
		reported = in.readInt() != 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		super.writeToParcel(out, flags);
		out.writeString(orderId);
		out.writeInt(reported ? 1 : 0);
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public boolean isReported() {
		return reported;
	}

	public void setReported(boolean reported) {
		this.reported = reported;
	}

}

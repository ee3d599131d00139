package jeus.gms;

/**
 * getSubGMS gives a JeusGMS scoped to one sub-group, and changeSubGroup reassigns this node.
 */
public interface SubGroupManagement {
	/**
	 * Return group-specific GMS object.
	 * @param subGroup the name of the sub-group.
	 * @return group-specific GMS object.
	 */
	public JeusGMS getSubGMS(String subGroup);

	/**
	 * Sign which subgroup this node belongs to.
	 * @param subGroup the name of the sub-group.
	 */
	public void changeSubGroup(String subGroup);

}

package com.draveria.rdhmemberapp.Models;

/**
 * Member detail holder. FamilyMemberDetailFragment only creates one; no key is read.
 */
public class GetMemberDetailResponse {
}

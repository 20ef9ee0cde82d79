package com.draveria.rdhmemberapp.Models;

/**
 * Body of UpdateProfileImage. Callers check only the status code, so no key is read.
 */
public class GetUpdateProfilePicResponse {
}

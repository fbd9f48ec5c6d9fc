package com.adventnet.iam.security;

/**
 * Stand-in for the platform's uploaded file of a multipart request (a type only: its callers read
 * nothing of it).
 */
public class UploadedFileItem {
}
